package unnamed;

/**
 * An emoji page whose content follows the recents list. EmojiconsLayout calls refresh when the
 * page is selected, so it shows the emoji picked since it was built.
 */
public interface RecentsRefreshable {
    void refresh();
}
