/* Stand-in for the IM protocol client library (stubs/jump): a profile card: type set (update own card, no
 * reply), roster (request; reply RosterVCardsPacket), get/push (own card pushed). */
package com.yonyou.uap.sns.protocol.packet.IQ.vcard;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class VCardPacket extends JumpPacket {
    public enum Type { get, set, roster, push }

    private Type type;
    private VCardEntity vcard;
    private List<String> enableFields = new ArrayList<String>();

    public VCardPacket() {
    }

    public VCardPacket(VCardEntity vcard) {
        this.vcard = vcard;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public VCardEntity getVcard() {
        return vcard;
    }

    public void setVcard(VCardEntity vcard) {
        this.vcard = vcard;
    }

    /** The profile fields this server lets other users see. */
    public List<String> getEnableFields() {
        return enableFields;
    }

    public void setEnableFields(List<String> enableFields) {
        this.enableFields = enableFields;
    }
}
