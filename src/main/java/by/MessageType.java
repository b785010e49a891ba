/*
 * Defines the message kinds that callToJs sends to the script side, each tied to a fixed integer
 * code returned by getCode.
 */
package by;

public enum MessageType {

    ON_NOTIFICATION(1),
    ON_CHANGE_NET_STATE(2), //有线网络 无线网络
    ON_LOGIN(3),            //登录,app的用户帐号信息
    ON_GET_INFO(4),
    ON_LOGOUT(5),
    ON_CLICK_RETRY(6),      //页面刷新
    ON_CHANGE_USER(7),      //换号登录
    ON_OPEN_GAME_LINK(8), //新链接
    ON_RESUME(9),
    ON_PAUSE(10),
    ON_EXIT(11),
    ON_PAY_REPORT(12), //上报支付参数
    ;

    private final int code;

    private MessageType(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
