/*
 * Registers under the key FilterGuideComponent and, when given its root view, looks up the filter
 * guide ViewStub after the base class handles the view.
 */
package app.component.manager.guide;

import android.view.View;
import android.view.ViewStub;

import com.bi.minivideo.main.R;

import app.component.manager.RecordComponent;

public class GuideComponent extends RecordComponent {
    @Override
    public void setRootView(View view) {
        super.setRootView(view);
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.filter_guide_viewstub);
    }

    @Override
    public String getKey() {
        return "FilterGuideComponent";
    }
}
