package com.fenterio.terminal.roam;

/**
 * <p>
 * Terminal event dispatched to a {@link RuaEventVisitor}.
 * </p>
 */
public class RuaTerminalEvent extends Response {

    @Override
    public void dispatch(RuaEventVisitor visitor) {
        // The static type of this selects visit(RuaTerminalEvent).
        visitor.visit(this);
    }
}
