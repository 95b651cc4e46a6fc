/*
 * Keeps local public-account records in line with the server by listening for item result packets
 * and presence packets. A result packet whose id equals the id stored through
 * setPubaccountListPacketId is treated as the full list: on a pool thread it saves the returned
 * accounts and deletes local ones, with their chats, that are absent from it. Other result packets
 * only add or update items whose jid passes isPubAccountJid. An unsubscribed presence from an
 * address containing "pubaccount" deletes that account and its chat.
 */
package com.lantano.sns.im.core.handler;

import android.text.TextUtils;

import com.lantano.sns.im.core.offer.PubAccountOffer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYPubAccount;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.yonyou.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

/**
 * 公众号处理器
 */
public class PubAccountHandler extends PacketHandler {

    private static final PubAccountHandler instance = new PubAccountHandler();

    private final PubAccountListener pubAccountListerner = new PubAccountListener();
    private final PubAccountRemoveListener pubAccountRemoveListener = new PubAccountRemoveListener();

    /**
     * 记录拉公众号列表请求包的ID，在收到响应的时候会需要进行判断
     */
    private String pubaccountListPacketId = "";

    private PubAccountHandler() {
    }

    public static PubAccountHandler getInstance() {
        return instance;
    }

    @Override
    public void monitor() {
        // Both listeners are registered here and removed by the same references in cancelMonitor.
        getConnect().addPacketListener(pubAccountListerner, new JumpReplyFilter(PubaccountItemsResultPacket.class));
        getConnect().addPacketListener(pubAccountRemoveListener, new JumpReplyFilter(PresencePacket.class));
    }

    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(pubAccountListerner);
        getConnect().removePacketListener(pubAccountRemoveListener);
    }

    /**
     * Must be set to the list request's packet id before the reply arrives; otherwise the reply
     * takes the add path, which never deletes stale accounts.
     */
    public void setPubaccountListPacketId(String pubaccountListPacketId) {
        this.pubaccountListPacketId = pubaccountListPacketId;
    }

    private class PubAccountRemoveListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            // The cast relies on the PresencePacket filter registered in monitor.
            PresencePacket resultPacket = (PresencePacket) packet;
            // Reacts only to unsubscribed presence whose sender address contains "pubaccount";
            // other presence packets are ignored.
            if (resultPacket.getFrom().contains("pubaccount") && resultPacket.getType().equals(PresencePacket.Type.unsubscribed)) {
                // 处理公众号删除消息
                processPubAccountRemovePacket(resultPacket);
            }
        }
    }

    private class PubAccountListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            // The reply id is compared with the stored request id to choose between a full list
            // sync and an incremental add.
            if (!TextUtils.isEmpty(pubaccountListPacketId) && pubaccountListPacketId.equals(((PubaccountItemsResultPacket) packet).getId())) {
                // 处理公众号列表包
                processPubAccountListPacket((PubaccountItemsResultPacket) packet);
            } else {
                // 其他的用户通知的 公众号条目信息
                processPubAccountAddPacket((PubaccountItemsResultPacket) packet);
            }
        }
    }

    /**
     * 处理公众号列表包
     *
     * @param resultPacket
     */
    private void processPubAccountListPacket(final PubaccountItemsResultPacket resultPacket) {
        // The sync runs on PubAccountOffer's pool, so database work leaves the listener thread.
        PubAccountOffer.getInstance().getPool().execute(new Runnable() {
            @Override
            public void run() {
                List<YYPubAccount> pubAccounts = new ArrayList<YYPubAccount>();
                List<String> pubAccountIds = new ArrayList<String>();
                if (resultPacket.getItems() != null) {
                    for (PubaccountItem pubaccountItem : resultPacket.getItems()) {
                        pubAccounts.add(new YYPubAccount(pubaccountItem));
                    }
                }
                // Starts from every stored account id and then strikes out the returned ones,
                // leaving the accounts to delete.
                List<YYPubAccount> dbPubAccount = YZIMDBManager.pubAccount().queryPubAccounts();
                for (YYPubAccount yyPubAccount : dbPubAccount) {
                    pubAccountIds.add(yyPubAccount.getAccountId());
                }

                // 移除在返回结果中存在的有效公众号
                for (YYPubAccount pubAccount : pubAccounts) {
                    // Returned ids are reduced to bare ids before removal, and List.remove drops
                    // one match. For example, stored [x, y, z] with x and z returned leaves [y].
                    pubAccountIds.remove(JUMPHelper.getBareId(pubAccount.getAccountId()));
                }

                // 更新返回的公众号
                if (pubAccounts.size() > 0) {
                    // Returned accounts are written only if the reply held at least one item.
                    YZIMDBManager.pubAccount().bulkUpdatePubAccounts(pubAccounts, -1L);
                }

                // 删除本地无效的公众号及其会话
                if (pubAccountIds.size() > 0) {
                    // Each leftover id loses both its account row and its chat.
                    for (String id : pubAccountIds) {
                        YZIMDBManager.pubAccount().deletePubAccount(id);
                        YZIMDBManager.chat().deleteChatById(id);
                    }

                }


            }
        });

    }


    /**
     * 处理公众号添加通知
     *
     * @param resultPacket
     */
    private void processPubAccountAddPacket(PubaccountItemsResultPacket resultPacket) {
        List<YYPubAccount> pubAccounts = new ArrayList<YYPubAccount>();
        if (resultPacket.getItems() != null) {
            for (PubaccountItem pubaccountItem : resultPacket.getItems()) {

                // Unlike the list path, items whose jid fails isPubAccountJid are skipped here.
                if (JUMPHelper.isPubAccountJid(pubaccountItem.getJid())) {
                    pubAccounts.add(new YYPubAccount(pubaccountItem));
                }
            }
        }
        if (pubAccounts.size() > 0) {
            YZIMDBManager.pubAccount().bulkUpdatePubAccounts(pubAccounts, -1L);
        }
    }

    /**
     * 处理公众号删除消息
     *
     * @param resultPacket
     */
    private void processPubAccountRemovePacket(PresencePacket resultPacket) {
        // The chat is deleted first and then the account row, both keyed by the sender's bare id.
        String accountId = JUMPHelper.getBareId(resultPacket.getFrom());
        // 删除会话
        YZIMDBManager.chat().deleteChatById(accountId);
        // 删除公众号信息
        YZIMDBManager.pubAccount().deletePubAccount(accountId);
    }
}
