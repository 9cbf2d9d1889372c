/*
 * Speech synthesis into dstFilePath, with the outcome delivered to the EditListener.
 */
package app.jalvevan;

public interface TtsService {
    void synthesize(String text, String voice, int volume, int speech,
                    int pitch, String dstFilePath, EditListener listener);
}
