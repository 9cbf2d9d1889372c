/*
 * Gathers Inspiration records, each holding an id, name, thumbnail, a PRE stage, a type and a
 * start/end time, from filter effect items or emoji expressions into one list. Other collections
 * can be merged in, and the list can be sorted by start time.
 */
package app.wellato;

import com.bi.minivideo.main.camera.edit.model.EffectItem;
import com.bi.minivideo.main.camera.statistic.Inspiration;
import com.bi.minivideo.main.expression.ExpressionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InspirationCollection {

    public List<Inspiration> inspirations = new ArrayList<>();

    /**
     * A null item is ignored. The numeric effect id is stored as its decimal string. Stage and
     * type are stored as enum ordinals, so reordering those enum constants changes the stored
     * ints.
     */
    public void addFilterInspiration(EffectItem effectItem, long startPts, long endPts){
        if (effectItem == null) {
            return;
        }
        Inspiration inspiration = new Inspiration();
        inspiration.id = String.valueOf(effectItem.id);
        inspiration.name = effectItem.name;
        inspiration.thumb = effectItem.thumb;
        inspiration.stage = Inspiration.InStage.PRE.ordinal();
        inspiration.type = Inspiration.InType.FILTER.ordinal();
        inspiration.startPts = startPts;
        inspiration.endPts = endPts;

        add(inspiration);
    }


    /**
     * Unlike the filter case, the expression's image id is already a string and is copied as is.
     */
    public void addEmojiInspiration(ExpressionInfo expressionItem, long startPts, long endPts){
        if (expressionItem == null) {
            return;
        }
        Inspiration inspiration = new Inspiration();
        inspiration.id = expressionItem.mImgId;
        inspiration.name = expressionItem.mTitle;
        inspiration.thumb = expressionItem.mThumbnailUrl;
        inspiration.stage = Inspiration.InStage.PRE.ordinal();
        inspiration.type = Inspiration.InType.EMOJI.ordinal();
        inspiration.startPts = startPts;
        inspiration.endPts = endPts;

        add(inspiration);
    }




    /**
     * Null or empty input is ignored. The same Inspiration objects are appended, not copies.
     */
    public void addAll(List<Inspiration> inspirations) {
        if (inspirations == null || inspirations.isEmpty()) {
            return;
        }
        this.inspirations.addAll(inspirations);
    }

    /**
     * Varargs entry used by both builders. A null or zero-length array adds nothing.
     */
    public void add(Inspiration... inspiration) {
        if (inspiration != null && inspiration.length > 0) {
            addAll(Arrays.asList(inspiration));
        }
    }

    /**
     * Appends the other collection's records in their order and leaves the other collection as it
     * was.
     */
    public void merge(InspirationCollection expressStats) {
        if (expressStats == null || expressStats.isEmpty()) {
            return;
        }
        addAll(expressStats.inspirations);
    }

    public boolean isEmpty() {
        return inspirations.isEmpty();
    }

    /**
     * Sorts ascending by startPts, with null entries last. For example, startPts 500 and 200 give
     * a positive difference, so 200 comes first.
     */
    public void sortByStartPts() {
        Collections.sort(inspirations, (o1, o2) -> {
            if (null == o1 && null == o2) {
                return 0;
            } else if (null == o1) {
                return 1;
            } else if (null == o2) {
                return -1;
            } else {
                return (int) (o1.startPts - o2.startPts);
            }
        });
    }
}
