/* Stand-in for the Samsung Accessory SDK's peer agent: the handle of the phone peer found by SAAgent.findPeerAgents. */
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
    final PhonePeer phone;

    SAPeerAgent(PhonePeer phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "SAPeerAgent[phone]";
    }
}
