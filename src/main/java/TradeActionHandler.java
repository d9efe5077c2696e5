/*
 * Maps the cursor position of the screen's target-player menu to an action on the named target.
 * Most cases either check a guard and show a message, open a local panel or chat, or build a
 * packet and pass it to PacketSender. Packets share one layout: a big-endian short code, optional
 * bytes, the target name in DataOutputStream UTF form, and sometimes an int. All data comes
 * through the GameCanvas given to the constructor, mostly its screen and player. Send errors are
 * swallowed, so the screen updates that follow a send still happen when nothing went out.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class TradeActionHandler {

    /**
     * Source of the screen, player and target fields that the instance methods read. It is fixed
     * at construction.
     */
    private GameCanvas owner;
    /**
     * Set to true by requestTrade when the requested name equals the player's own name. Nothing in
     * this class resets it.
     */
    boolean selfTarget = false;
    /**
     * Holds the flag passed to the latest requestTrade call. handleSelection always passes true.
     */
    boolean lastFlag = false;
    public TradeActionHandler(GameCanvas canvas) {
        this.owner = canvas;
    }

    /**
     * Reads menuCursor once and runs the matching case, so cursor values outside 0 to 14 do
     * nothing. Most sending cases end with goBack. Case 2 instead sets screen kind to -80, and
     * case 1 leaves the waiting state that requestTrade turns on.
     */
    public final void handleSelection() {
        switch (this.owner.screen.menuCursor) {
            case 0:
                // Created lazily, so the panel is built on first use and reused after that.
                if (this.owner.screen.altListPanel == null) {
                    this.owner.screen.altListPanel = new CharacterData(this.owner);
                }

                this.owner.screen.altListPanel.createCharacter(this.owner.screen.targetName, (byte) 0);
                return;
            case 1:
                // Trading is offered only while the target's state passes isRunningStall.
                // Otherwise the message is shown and no packet goes out.
                if (!GameScreen2.isRunningStall(this.owner.screen.targetState)) {
                    this.owner.screen.showMessage("Chỉ khi đối phương đang ở trạng thái bày hàng mới có thể tiến hành giao dịch.", (byte) 0);
                    return;
                }

                this.requestTrade(this.owner.screen.targetName, true);
                return;
            case 2:
                // Requires zoneType 0, the reverse of the duel check in case 11, which refuses
                // zoneType 0.
                if (GameScreen3.zoneType != 0) {
                	this.owner.screen.showMessage("Trong khu vực{an toàn}mới có thể tiến hành giao dịch.(khu vực{lục sắc}trong Bản đồ).", (byte) 0);
                    return;
                }

                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(byteStream);
                    out.writeShort(6800);
                    out.writeUTF(this.owner.screen.targetName);
                    // DataOutputStream writes straight through to the byte stream, so toByteArray
                    // already holds every field without a flush.
                    PacketSender.send(byteStream.toByteArray());
                    out.close();
                } catch (Exception ignored) {
                }

                // Set even if building or sending the packet threw, since the catch above is
                // empty.
                this.owner.screen.kind = -80;
                return;
            case 3:
                this.owner.screen.openPrivateChat(this.owner.screen.targetName, (byte) 0);
                return;
            case 4:
                GameScreen3.addFriend(this.owner.screen.targetName);
                // addFriend runs before the message, and the name is trimmed only for display.
                this.owner.screen.showMessage("Thành công tướng{" +  this.owner.screen.targetName.trim() + "}" + "Thêm bạn bè vào danh sách ",(byte) 0);
                return;
            case 5:
                sendJoinRequest(1, this.owner.screen.targetName);
                this.owner.screen.goBack();
                return;
            case 6:
            	// The invite is sent only with a non-negative guildId and guildRank 8, 9, 11, 12 or 13.
            	// Otherwise only the message below is shown.
            	if (this.owner.player.guildId >= 0 && (	this.owner.player.guildRank == 13 || this.owner.player.guildRank == 12 || this.owner.player.guildRank == 11 || this.owner.player.guildRank == 9 || this.owner.player.guildRank == 8)) {
                    try {
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(byteStream);
                        // Opcode 3702 is shared with case 9. Sub-type 1 here carries guildId as
                        // the trailing int, while sub-type 0 there carries targetId.
                        out.writeShort(3702);
                        out.writeByte(1);
                        out.writeUTF(this.owner.screen.targetName);
                        out.writeInt(this.owner.player.guildId);
                        PacketSender.send(byteStream.toByteArray());
                        out.close();
                    } catch (Exception ignored) {
                    }

                    this.owner.screen.showMessage("Đã gửi lời mời vào bang", (byte) 0);
                    return;
                }

                this.owner.screen.showMessage("Bang chủ,phó bang chủ,tả hộ pháp,trưởng lão,chưởng kì sử mới có quyền mời người chơi khác nhập bang .", (byte) 0);
                return;
            case 7:
                // A marriageState of -1 blocks the request. Any other value sends code 3501 with
                // sub-type 1 and type 1 through sendLeaveRequest.
                if (this.owner.player.marriageState == -1) {
                    this.owner.screen.showMessage("Bạn phải ở trạng thái cưỡi thú mới có thể mời người chơi khác cưỡi cùng.", (byte) 0);
                    return;
                }

                sendLeaveRequest(1, this.owner.screen.targetName);
                this.owner.screen.goBack();
                return;
            case 8:
                // Cases 8 and 10 share this inTeam guard. They differ only in the 3501 sub-type:
                // sendJoinRequest writes 0 and sendLeaveRequest writes 1, both with type 0.
                if (this.owner.player.inTeam) {
                    this.owner.screen.showMessage("Đang tổ đội.", (byte) 0);
                    return;
                }

                sendJoinRequest(0, this.owner.screen.targetName);
                this.owner.screen.goBack();
                return;
            case 9:
                // A non-empty guildName blocks the request, and an empty one lets it through.
                if (this.owner.player.guildName.length() > 0) {
                    this.owner.screen.showMessage("Bạn đã vào" + this.owner.player.guildName + ".", (byte) 0);
                    return;
                }

                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(byteStream);
                    out.writeShort(3702);
                    out.writeByte(0);
                    out.writeUTF(this.owner.screen.targetName);
                    out.writeInt(this.owner.screen.targetId);
                    PacketSender.send(byteStream.toByteArray());
                    out.close();
                } catch (Exception ignored) {
                }

                this.owner.screen.goBack();
                return;
            case 10:
                if (this.owner.player.inTeam) {
                    this.owner.screen.showMessage("Đang tổ đội.", (byte) 0);
                    return;
                }

                sendLeaveRequest(0, this.owner.screen.targetName);
                this.owner.screen.goBack();
                return;
            case 11:
                if (GameScreen3.zoneType == 0) {
                    this.owner.screen.showMessage("Trong khu vực an toàn không thể tiến hành quyết đấu.", (byte) 0);
                    return;
                }

                sendDuelRequest(1, this.owner.screen.targetName);
                this.owner.screen.goBack();
                return;
            case 12:
                sendAllianceRequest(false, this.owner.screen.targetName);
                this.owner.screen.goBack();
                return;
            case 13:
                // Only shows a message, and no packet is sent for this entry.
                this.owner.screen.showMessage("Anh hùng tích anh hùng !hai người biết chiều lòng nhau không màng xuất sứ cùng hướng về một mục đích,sau khi công trắc,mở hệ thống kết bang,hai người có thể kết nghĩa kim lan.không cùng sinh nhưng nguyện cùng tử!", (byte) 0);
                return;
            case 14:
                // Same code 2012 as case 12, with the flag byte set to 1 instead of 0. With no
                // return here, control falls into the empty default, so the outcome is the same.
                sendAllianceRequest(true, this.owner.screen.targetName);
                this.owner.screen.goBack();
            default:
        }
    }

    /**
     * Sends code 6781 with the name, then makes sure itemPanel exists, puts it in mode 4 and turns
     * on the screen's waiting state. The panel and waiting steps run even when sending failed, so
     * the screen waits regardless.
     */
    public final void requestTrade(String name, boolean flag) {
        if (name.equals(this.owner.player.name)) {
            this.selfTarget = true;
        }

        this.lastFlag = flag;

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            out.writeShort(6781);
            out.writeUTF(name);
            PacketSender.send(byteStream.toByteArray());
            out.close();
        } catch (Exception ignored) {
        }

        if (this.owner.screen.itemPanel == null) {
            this.owner.screen.itemPanel = new InventoryMenu(this.owner);
        }

        this.owner.screen.itemPanel.mode = 4;
        this.owner.screen.setWaiting(true);
    }

    /**
     * Layout is short 3501, byte 0, byte type, then the UTF name. For type 1 and name "Ab" that is
     * 2+1+1+2+2 = 8 bytes, where the UTF part is a 2-byte length followed by two ASCII bytes.
     */
    static void sendJoinRequest(int type, String name) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            out.writeShort(3501);
            out.writeByte(0);
            out.writeByte(type);
            out.writeUTF(name);
            PacketSender.send(byteStream.toByteArray());
            // Reached only after send returns. If anything above throws, the stream is left
            // unclosed and the error is dropped.
            out.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same layout as sendJoinRequest except the second field is 1, so the two packets differ only
     * in that byte.
     */
    private static void sendLeaveRequest(int type, String name) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            out.writeShort(3501);
            out.writeByte(1);
            out.writeByte(type);
            out.writeUTF(name);
            PacketSender.send(byteStream.toByteArray());
            out.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the boolean as byte 1 for true or 0 for false after code 2012, then the name.
     */
    private static void sendAllianceRequest(boolean accept, String name) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            out.writeShort(2012);
            out.writeByte(accept ? 1 : 0);
            out.writeUTF(name);
            PacketSender.send(byteStream.toByteArray());
            out.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Layout is short 8401, byte type, then the UTF name. handleSelection calls it only with type
     * 1, after the zone check in case 11.
     */
    static void sendDuelRequest(int type, String name) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            out.writeShort(8401);
            out.writeByte(type);
            out.writeUTF(name);
            PacketSender.send(byteStream.toByteArray());
            out.close();
        } catch (Exception ignored) {
        }
    }
}
