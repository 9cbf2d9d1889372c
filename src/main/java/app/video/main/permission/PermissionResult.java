package app.video.main.permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Outcome of a permission check or request: which permissions are granted and which are not. */
public class PermissionResult {
    public final List<String> granted;
    public final List<String> denied;

    public PermissionResult(List<String> granted, List<String> denied) {
        this.granted = Collections.unmodifiableList(new ArrayList<>(granted));
        this.denied = Collections.unmodifiableList(new ArrayList<>(denied));
    }

    public boolean isAllGranted() {
        return denied.isEmpty();
    }

    @Override
    public String toString() {
        return "PermissionResult{granted=" + granted + ", denied=" + denied + "}";
    }
}
