/*
 * Shows the device's media albums in a vertical list. onCreateView inflates the layout and finds
 * the list and spinner, and onActivityCreated then attaches the adapter and starts the album
 * query, so that order is required because both views are lateinit. The query runs on the io
 * scheduler and its result comes back on the main thread. There it fills the adapter, or hides the
 * spinner and shows a toast on failure. The subscription is kept in mLoadDisposable so
 * onDestroyView can cancel it.
 */
package app.album.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity
import app.util.permission.ToastUtil
import f.f.e.o.k.h.y0.album.AlbumBucket
import f.f.e.o.k.h.y0.album.MediaImageLoader
import f.f.e.o.k.h.y0.picker.AlbumAdapter
import io.reactivex.MaybeObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class AlbumListFragment : Fragment() {
    lateinit var mRecyclerView: RecyclerView
    lateinit var mRvAdapter: AlbumAdapter
    lateinit var mLoading : ProgressBar
    /**
     * Set in onSubscribe, and disposed and cleared in onDestroyView; it is null before loading
     * starts and after teardown.
     */
    private var mLoadDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewRoot = inflater.inflate(R.layout.fragment_all_album, container, false)
        initViews(viewRoot)
        return viewRoot
    }

    fun initViews(viewRoot: View) {
        mRecyclerView = viewRoot.findViewById(R.id.all_album_rv)
        mLoading = viewRoot.findViewById(R.id.all_album_loading)
        val activity = activity
        // The `is` check also rules out a null activity, and hosts of any other type keep their
        // own title.
        if(activity != null && activity is AvatarChooseAlbumActivity) {
            activity.setBucketNameTitle(getString(R.string.albums))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be AvatarChooseAlbumActivity; for any other host this cast throws
        // ClassCastException.
        mRvAdapter = AlbumAdapter(activity as AvatarChooseAlbumActivity)
        mRecyclerView.adapter = mRvAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // The Maybe either emits one list, completes empty, or fails, and each outcome has its own
        // callback below.
        MediaImageLoader.loadAlbumsRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: MaybeObserver<List<AlbumBucket>> {
                    lateinit var disposable: Disposable

                    override fun onSuccess(t: List<AlbumBucket>) {
                        mRvAdapter.setAlbums(t)
                        mRvAdapter.notifyDataSetChanged()
                        mRecyclerView.visibility = View.VISIBLE
                        mLoading.visibility = View.INVISIBLE
                        // The isDisposed check skips disposal when onDestroyView has already
                        // cancelled the subscription.
                        if (!disposable.isDisposed) {
                            disposable.dispose()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // On failure the list keeps its layout visibility; only the spinner is
                        // hidden and the message is shown.
                        mLoading.visibility = View.INVISIBLE
                        ToastUtil.showToast(e.message)
                        if (!disposable.isDisposed) {
                            disposable.dispose()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The subscription is kept locally for the callbacks and in the field so
                        // onDestroyView can cancel a load still running.
                        disposable = d
                        mLoadDisposable = d
                    }

                    // An empty result ends here without onSuccess, so the spinner is hidden
                    // and the empty list is shown.
                    override fun onComplete() {
                        mRecyclerView.visibility = View.VISIBLE
                        mLoading.visibility = View.INVISIBLE
                    }

                })
    }

    override fun onDestroyView() {
        // This stops pending callbacks from touching views that belong to a destroyed view
        // hierarchy.
        mLoadDisposable?.dispose()
        mLoadDisposable = null
        super.onDestroyView()
    }

}
