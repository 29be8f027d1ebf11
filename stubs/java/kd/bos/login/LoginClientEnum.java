// Stand-in for the platform: the kinds of client a user signs in from.
package kd.bos.login;

public enum LoginClientEnum {
    WEB("web", "Web"), MOBILE("mobile", "Mobile");

    private final String value;
    private final String desc;

    LoginClientEnum(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public static LoginClientEnum getLoginClientByValue(String value) {
        for (LoginClientEnum client : values()) {
            if (client.value.equals(value)) {
                return client;
            }
        }
        return null;
    }
}
