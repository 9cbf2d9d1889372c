package app.video.feed;

/**
 * The comment being written under a moment: the text so far, the input hint, and for a reply the
 * replied comment and its author (0 for a top-level comment).
 */
public class CommentDraft {
    public final long momId;
    public String content;
    public final String hint;
    public final long commentId;
    public final long replyUid;

    public CommentDraft(long momId, String content, String hint, long commentId, long replyUid) {
        this.momId = momId;
        this.content = content;
        this.hint = hint;
        this.commentId = commentId;
        this.replyUid = replyUid;
    }
}
