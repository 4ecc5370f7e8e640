package com.fenterio.terminal.roam;

/**
 * <p>
 * Card event dispatched to a {@link RuaEventVisitor}.
 * </p>
 */
public class RuaCardEvent extends Response {

    @Override
    public void dispatch(RuaEventVisitor visitor) {
        // The static type of this selects visit(RuaCardEvent).
        visitor.visit(this);
    }
}
