package edit.draft;

import com.bi.minivideo.opt.EditPrivate;

/**
 * Read access to the current draft's edit state.
 */
public interface EditPrivateHolder {
    EditPrivate getEditPrivate();
}
