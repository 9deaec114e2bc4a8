package http;

/**
 * Event posted on EventBus between screens: a type such as "goMain" and an optional message.
 */
public class CommonEventBusEnity {

    private String type;
    private String message;

    public CommonEventBusEnity(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
