/* Stand-in for the IM protocol client library (stubs/jump): face-to-face group request: participation (cipher +
 * position; reply MUCFaceNotifyPacket), join (to = room; reply MUCDetailInfoResultPacket), exit (to = room;
 * reply MUCFaceNotifyPacket). */
package com.yonyou.uap.sns.protocol.packet.muc;

public class MUCFaceOperatePacket extends AbstactMUCFacePacket {
    private double longitude;
    private double latitude;

    public MUCFaceOperatePacket() {
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
