/*
 * A mutable bit set in a long; addFlag and mergeFlag both OR in a mask and return the same object.
 * hasFlag needs every mask bit: with bits 0b101, 0b100 is true and 0b110 false.
 */
package org.quaroro.client;

public class FlagSet {

    public static final FlagSet EMPTY = FlagSet.defaults();
    private long bits;

    private FlagSet(long flags) {
        this.bits = flags;
    }

    public static FlagSet create() {
        return new FlagSet(0L);
    }

    public static FlagSet defaults(){
        return create();
    }

    public FlagSet addFlag(int flag){
        bits |= flag;
        return this;
    }

    public FlagSet mergeFlag(int flag){
        this.bits |= flag;
        return this;
    }

    public boolean hasFlag(int flag){
        return (bits & flag) == flag;
    }
}
