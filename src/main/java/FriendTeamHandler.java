import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Keeps the friend list and the block list from the server in fixed arrays of 50 slots. Only the
 * first friendCount or blockedCount slots are valid, and later slots may hold names from an earlier
 * list.
 */
public final class FriendTeamHandler
{
    private GameCanvas game;
    /**
     * Never above 50, because onFriendPacket caps it with Math.min.
     */
    private short       friendCount  = 0;   // Số lượng bạn bè hiện có trong danh sách người dùng.
    short               blockedCount = 0;   // Số lượng người hiện có trong danh sách cấm của người dùng.
    private String[]    friendNames =                   // 50 elements
                           new String[50];

    String[]    blockedNames =       // 50 elements
                           new String[50];

    private byte[]      friendAvatars =                 // 50 elements
                           new byte[50];

    private byte[]      friendRoles =                   // 50 elements
                           new byte[50];

    private byte[]      friendStates =                  // 50 elements
                           new byte[50];

    private byte[]      friendFlags =                   // 50 elements
                           new byte[50];

    /**
     * These three arrays are replaced on every friend list and sized exactly friendCount, so a
     * menu row index is also an index here. They stay null until the first friend list arrives.
     */
    private byte[]      roleCopies = null;

    byte[]              stateCopies = null;

    byte[]              flagCopies = null;
    
    /**
     * Read once by the next block list packet and then cleared, so one request refreshes the block
     * list menu only once.
     */
    boolean             pendingRefresh;                // Hiển thị danh sách cấm khi nhận được dữ liệu.

    public FriendTeamHandler(GameCanvas game)
    {
        this.game = game;
    }
    
    /**
     * Both menu vectors are cleared first so no friend rows remain under the block list. Its rows
     * add no menuValues.
     */
    private void refreshBlockList()
    {
        game.screen.menuMode   = 90;

        // Các lệnh của menu
        game.screen.menuOptions  = new String[]{"Bỏ", "Trở về"};

        // Tạo danh sách cấm
        game.screen.menuItems.removeAllElements();
        game.screen.menuValues.removeAllElements();

        for(byte i = 0; i < blockedCount; i++)
            game.screen.menuItems.addElement(blockedNames[i]);

        game.screen.resetMenu();
        game.screen.kind = 26;
    }

    // 2004: Gửi yêu cầu xem thông tin của danh sách bạn bè
    static void sendAction(int action)
    {
        try
        {
            ByteArrayOutputStream b;
            DataOutputStream s = new DataOutputStream(b = new ByteArrayOutputStream());

            s.writeShort(2004);
            s.writeByte(0);
            s.writeByte(action);   // Hành động thực hiện
            s.writeByte(0);
            PacketSender.send(b.toByteArray());
            s.close();
        }
        catch(Exception e)
        {
            return;
        }
    }

    // Nhận danh sách bạn bè hoặc danh sách đội
    protected final void onFriendPacket(String notice, int errorCode, DataInputStream s)
    {
        try
        {
            // On error code 1 only the notice is shown and the stream is not read.
            if(errorCode == 1)
            {
                game.screen.showMessage(notice,(byte)0);
                return;
            }

            byte  type  = s.readByte();   // Loại thông tin
            // The count is a signed byte, so the server can send at most 127 rows. Only the first
            // 50 rows are read and stored, and any rows after them stay unread in the stream.
            short count = s.readByte();   // Số dòng thông tin

            if(type == 0)//friends
            {
                // Người bạn:
                // UTF     : Tên người chơi
                // byte x4 : Các thông tin của người chơi
                friendCount = (byte)Math.min(count, 50);

                // Each row is read in wire order: the UTF name, then avatar, role, state and flag
                // bytes. Reading them in another order would shift every later row.
                for(short i = 0; i < friendCount; i++)
                {
                    friendNames[i]   = s.readUTF();
                    friendAvatars[i] = s.readByte();

                    friendRoles[i]  = s.readByte();
                    friendStates[i]  = s.readByte();
                    friendFlags[i]  = s.readByte();
                }

                game.screen.resetMenu();

                game.screen.menuMode   = 28;
                // "Chat", "Kiểm tra", "Tổ đội", "Vào đội", "Xóa"
                game.screen.menuOptions  = new String[]{"Chat riêng","Quan sát","Tổ đội", "Vào đội","Xóa"};

                game.screen.menuItems.removeAllElements();
                game.screen.menuValues.removeAllElements();

                roleCopies = new byte[friendCount];
                stateCopies = new byte[friendCount];
                flagCopies = new byte[friendCount];

                for(byte i = 0; i < friendCount; i++)
                {
                    game.screen.menuItems.addElement(friendNames[i]);
                    // menuValues holds the avatar widened to Short, at the same index as its name
                    // in menuItems.
                    game.screen.menuValues.addElement(new Short(friendAvatars[i]));

                    roleCopies[i]= friendRoles[i];
                    stateCopies[i]= friendStates[i];
                    flagCopies[i]= friendFlags[i];
                }

                game.screen.kind = 26;
                return;
            }

            if(type == 1)   //block list
            {
                // Danh sách cấm:
                // UTF     : Tên người chơi
                // byte x2 : bỏ qua
                blockedCount = (byte)Math.min(count, 50);
                // The two trailing bytes of each row are read and dropped only to keep the stream
                // aligned. The new block list overwrites from slot 0.
                for(short i = 0; i < blockedCount; i++)
                {
                    blockedNames[i] = s.readUTF();
                    s.readByte();
                    s.readByte();
                }

                if(pendingRefresh)
                {
                    pendingRefresh = false;
                    refreshBlockList();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // Cập nhật danh sách bạn bè và danh sách cấm
    protected final void onListUpdate(String notice, int errorCode, DataInputStream s)
    {
        try
        {
            // On a non-zero error code the given notice is shown unchanged and nothing is read.
            if(errorCode == 0)
            {
                notice = s.readUTF();           // Tên người chơi
                String name   = s.readUTF();
                byte   listType = s.readByte();
                byte   addone = s.readByte();

                if(listType == 1)
                {
                    if(addone == 0)   // Thêm một người
                    {
                        // An added name is dropped silently when all 50 slots are used. The list
                        // is not checked for duplicates.
                        if(blockedCount < 50)
                        {
                            blockedNames[blockedCount] = name;
                            blockedCount++;
                        }
                    }
                    else         // Xóa khỏi danh sách cấm
                    {
                        for(short i = 0; i < blockedCount; i++)
                        {
                            if(blockedNames[i].equals(name))
                            {
                                // Removal moves the last entry into the freed slot, so the order
                                // is not kept. Only the first matching name is removed.
                                blockedNames[i] = blockedNames[blockedCount - 1];
                                blockedCount--;
                                break;
                            }
                        }
                        game.screen.closeRequest(notice);
                        return;
                    }
                }
            }

            game.screen.closeRequest(notice);
            return;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * menuType is the index of the chosen option in the friend menu set in onFriendPacket (0 Chat
     * through 4 Xóa). Every option except Xóa first checks onlineStatus.
     */
    protected final void handleChatAction()
    {
        switch(game.screen.menuType)
        {
        case 0:  // Chat
            if(game.screen.onlineStatus == 0)
                game.screen.showMessage("Không thể gửi tin nhắn riêng tư đến {bạn hữu offline}.",(byte)0);
            else
                game.screen.openPrivateChat(game.screen.targetName, (byte)0);   // Bắt đầu đối thoại riêng với đối thủ, mở cửa sổ trò chuyện
            break;
        case 1:  // Kiểm tra
            if(game.screen.altListPanel == null)
                game.screen.altListPanel = new CharacterData(game);

            if(game.screen.onlineStatus == 0)
                game.screen.showMessage("Hiện tại bạn bè không online, không thể kiểm tra được.",(byte)0);
            else
                game.screen.altListPanel.createCharacter(game.screen.targetName, (byte)26);   // Kiểm tra số liệu
            break;
        case 2:  // Tổ đội
            if(game.screen.onlineStatus == 0)
                game.screen.showMessage("Hiện tại bạn bè không online,không thể tổ đội.",(byte)0);
            else
            {
                TradeActionHandler.sendJoinRequest(1,game.screen.targetName);
                // Menu cũ trở lại
                game.screen.kind = 26;
            }
            break;
        case 3:  // Vào đội
            // The busy check runs before the online check, so a busy player sees the team notice
            // even for an offline friend.
            if(game.player.inTeam)
            {
                game.screen.showMessage("Đang tổ đội.",(byte)0);
            }
            else
            {
                if(game.screen.onlineStatus == 0)
                    game.screen.showMessage("Hiện tại bạn bè không online,không thể thêm tổ đội.",(byte)0);
                else
                {
                    TradeActionHandler.sendJoinRequest(0,game.screen.targetName);
                    // Menu cũ trở lại
                    game.screen.kind = 26;
                }
            }
            break;
        case 4:  // Xóa
            // Code 0 on packet 3003 goes with Xóa, and handleBackAction sends code 1.
            sendRemoveRequest(game.screen.targetName,0);
            game.screen.sendOption((byte)22);
            game.screen.kind = 26;
            break;
        }
    }

    /**
     * menuType is the index into the options set in refreshBlockList: 0 is "Bỏ" and 1 is "Trở về".
     */
    protected final void handleBackAction()
    {
        switch(game.screen.menuType)
        {
        case 0:               // Bỏ
            sendRemoveRequest(game.screen.targetName,1);
            game.screen.goBack();
            break;
        case 1:               // Trở về
            game.screen.kind = 26;
            break;
        }
    }

    // 3003: Gửi yêu cầu cho người chơi đã chọn
    private static void sendRemoveRequest(String playerName, int code)
    {
        try
        {
            ByteArrayOutputStream b;
            DataOutputStream s = new DataOutputStream(b = new ByteArrayOutputStream());

            s.writeShort(3003);
            s.writeUTF(playerName.trim());   // Tên người chơi
            s.writeByte(code);               // Mã lệnh
            s.writeByte(1);
            PacketSender.send(b.toByteArray());
            s.close();
        }
        catch(Exception e)
        {
            return;
        }
    }
}
