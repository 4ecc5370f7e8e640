package com.fenterio.terminal.roam;

/**
 * <p>
 * Status event dispatched to a {@link RuaEventVisitor}.
 * </p>
 */
public class RuaStatusEvent extends Response {

    @Override
    public void dispatch(RuaEventVisitor visitor) {
        // The static type of this selects visit(RuaStatusEvent).
        visitor.visit(this);
    }
}
