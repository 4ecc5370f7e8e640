package com.fenterio.terminal.roam;

/**
 * <p>
 * Interface used in the visitor pattern implementation to separate the algorithm from the object structure.
 * </p>
 */
public interface RuaEventVisitor {

    /**
     * @param cryptogramEvent The {@link RuaCryptogramInformationEvent} that was received.
     */
    public void visit(RuaCryptogramInformationEvent cryptogramEvent);

    /**
     * @param terminalEvent The {@link RuaTerminalEvent} that was received.
     */
    public void visit(RuaTerminalEvent terminalEvent);

    /**
     * @param cardEvent The {@link RuaCardEvent} that was received.
     */
    public void visit(RuaCardEvent cardEvent);

    /**
     * @param progressEvent The {@link RuaProgressEvent} that was received.
     */
    public void visit(RuaProgressEvent progressEvent);

    /**
     * @param statusEvent The {@link RuaStatusEvent} that was received.
     */
    public void visit(RuaStatusEvent statusEvent);

    /**
     * Implementations must provide every overload here. Adding an event type adds a method, and
     * every visitor must then implement it.
     */
    public void visit(ResponseVariantI event);

    public void visit(ResponseVariantJ event);

    public void visit(ResponseVariantK event);

    public void visit(ResponseVariantL event);

    public void visit(ResponseVariantM event);

    public void visit(ResponseVariantN event);

    public void visit(ResponseVariantO event);

    public void visit(ResponseVariantP event);

    public void visit(ResponseVariantQ event);

    public void visit(ResponseVariantR event);

    public void visit(ResponseVariantS event);

    public void visit(ResponseVariantT event);

    public void visit(ResponseVariantU event);

    public void visit(ResponseVariantV event);

    public void visit(ResponseVariantW event);

    public void visit(ResponseVariantX event);

    public void visit(ResponseVariantY event);

    public void visit(ResponseVariantZ event);
}
