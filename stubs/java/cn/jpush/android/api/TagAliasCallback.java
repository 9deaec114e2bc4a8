// Stand-in for the JPush SDK: TagAliasCallback, told the outcome of setting an alias (code 0 on
// success, the alias, and the tags, null when none were set).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
