// Stand-in for the vendor framework's TelephonyManagerEx: one SIM slot, no China Telecom card.
package com.huawei.android.telephony;

/**
 * Telephony helpers.
 */
public class TelephonyManagerEx {
    /** The only SIM slot of a plain phone. */
    private static final int FIRST_SLOT = 0;

    private TelephonyManagerEx() {
    }

    /**
     * Returns the slot of the SIM card used for 4G.
     */
    public static int getDefault4GSlotId() {
        return FIRST_SLOT;
    }

    /**
     * Tells whether the card in the slot is a China Telecom card; a plain phone knows no such
     * cards, so it answers no.
     */
    public static boolean isCTSimCard(int slotId) {
        return false;
    }
}
