// Stand-in for the platform: hears pull-to-refresh on a mobile form.
package kd.bos.form.control.events;

public interface PullRefreshListener {
    void pullRefesh(PullRefreshEvent pullRefreshEvent);
}
