/*
 * Mutable result record for one guess-word answer, keyed by mResId; the count, rank, percent and
 * index fields are strings that start as "0", and the answer starts empty, so toString and readers
 * see a value before they are filled.
 */
package app.guess.word;

public class GuessWordAnswerInfo {

    public long mResId;
    public String mAnswer = "";
    public int mCorrect;
    public String mTotalCorrect = "0";
    public String mRank = "0";
    public String mRankPercent = "0";
    public String mCorrectIndex = "0";
    /**
     * The only field left null until it is set.
     */
    public String mUrl;

    public GuessWordAnswerInfo() {
    }

    @Override
    public String
    toString() {
        return "GuessWordAnswerInfo{" +
            "mResId=" + mResId +
            ", mAnswer=" + mAnswer +
            ", mCorrect=" + mCorrect +
            ", mTotalCorrect=" + mTotalCorrect +
            ", mRank=" + mRank +
            ", mRankPercent=" + mRankPercent +
            ", mCorrectIndex=" + mCorrectIndex +
            ", mUrl=" + mUrl +
            "}";
    }
}
