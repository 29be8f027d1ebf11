// Stand-in for the platform: the channel to the client's view: control methods invoked on it.
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);

    void addAction(String action, java.util.Map<String, Object> args);
}
