// Stand-in for the maker's video SDK face-mesh avatar callback, which no registry serves: the
// preview view calls it when the face-mesh avatar has been generated.
package app.media.common.callback;

public interface FaceMeshAvatarCallBack {
    void onFaceMeshAvatar();
}
