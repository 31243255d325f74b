/*
 * Pairs a chat line's text with a side flag that ChatAdapter reads to choose the row layout.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.g;

public class ChatMessage {

    String text;
    int type; // 1 me, 2 you

    public ChatMessage(int type, String text){
        this.type = type;
        this.text = text;
    }

    public String getText(){
        return text;
    }

    public int getType(){
        return type;
    }

}
