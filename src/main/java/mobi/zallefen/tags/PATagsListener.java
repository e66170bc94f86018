/*
 * Callback through which getTags delivers the parsed tags, or an empty list.
 */
package mobi.zallefen.tags;

import java.util.List;

public interface PATagsListener {
    public void onTagsReceived(List<PATag> tags);
}
