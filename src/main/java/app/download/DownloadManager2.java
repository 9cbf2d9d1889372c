/*
 * Singleton that owns the Retrofit download service and runs single and batch downloads as RxJava
 * chains. createDownloadObservable issues a streaming GET and hands the body to a
 * FileDownloadTask; batches go through a BatchDownloadTask that merges per-file observables.
 * download and batchDownloadWithCallbacks subscribe, turn errors into FAILURE results and route
 * each emitted status to the listener. Running subscriptions are recorded by tag in tasks and in a
 * shared CompositeDisposable so cancel can dispose them, and each chain unregisters itself on
 * completion or error.
 */
package app.download;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.rx.DataSource;
import app.common.rx.TaskFactory;
import f.r.v.a.net.ApiClient;
import f.r.v.a.net.RxUtils;
import app.download.task.BatchDownloadTask;
import app.download.task.FileDownloadTask;

import com.dralavo.storage.downloader.RequestException;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 下载的大管家
 */
public class DownloadManager2 {

    /**
     * Holder idiom: INSTANCE is created when Holder is first used, and class initialization makes
     * that happen once.
     */
    public static class Holder {

        public static final DownloadManager2 INSTANCE = new DownloadManager2();

        public static DownloadManager2 getInstance() {
            return INSTANCE;
        }
    }

    /**
     * retrofit 服务，下载接口
     */
    public interface DownloadService {

        @GET
        @Streaming
        Observable<ResponseBody> downloadFile(@Url String url);
    }

    /**
     * 下载的大管家
     */
    public static DownloadManager2 getInstance() {
        return Holder.getInstance();
    }

    public DownloadService service;
    public Retrofit retrofit;
    public Context context;

    public Context getContext() {
        return context;
    }

    /**
     * runtime task list
     */
    public Map<Object, Disposable> tasks = new ConcurrentHashMap<Object, Disposable>();

    /**
     * Every subscription started here is added; removing one through removeDisposable also
     * disposes it, which is how cancel stops a download.
     */
    public CompositeDisposable compositeDisposable;

    public DownloadManager2() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
    }


    public void attachContext(Context context) {
        if (this.context != null) {
            return;
        }
        // The application context is stored so the singleton does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        RxUtils.installErrorHandler();
    }

    /**
     * 把订阅加入撤销容器，之后可以切断Rxjava的观察者观察关系
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * A null tag is kept out of the map, because ConcurrentHashMap rejects null keys. A second task
     * with the same tag replaces the map entry, but the earlier subscription stays in the shared
     * container.
     */
    public void putTask(Object tag, Disposable disposable) {
        synchronized (tasks) {
            if (tag != null) {
                tasks.put(tag, disposable);
            }
        }
        addDisposable(disposable);
    }

    /**
     * The two-argument remove deletes the entry only while it still maps to this disposable, so a
     * finishing task never drops a newer task registered under the same tag.
     */
    private void finishTask(Object tag, Disposable disposable) {
        if (tag != null) {
            tasks.remove(tag, disposable);
        }
        removeDisposable(disposable);
    }


    /**
     * Callers must not pass null, since ConcurrentHashMap.containsKey throws on a null key.
     */
    public void remove(Object tag) {
        synchronized (tasks) {
            if (tasks.containsKey(tag)) {
                Disposable d = tasks.get(tag);
                tasks.remove(tag);
                removeDisposable(d);
            }
        }
    }

    /**
     * 取消一个rxjava的订阅
     */
    public boolean removeDisposable(Disposable disposable) {
        // Returns false for a null disposable or one not in the container; otherwise
        // CompositeDisposable.remove takes it out and disposes it.
        if (disposable != null && compositeDisposable != null) {
            return compositeDisposable.remove(disposable);
        }
        return false;
    }

    public void cancel(Object tag) {
        // The null check keeps remove from hitting ConcurrentHashMap's null-key exception; an
        // unknown or already finished tag does nothing.
        if (tag != null && tasks.containsKey(tag)) {
            remove(tag);
        }
    }

    /**
     * 创建一个service实例
     */
    public <T> T createService(Class<T> clazz) {

        T service;

        if (clazz == null) {
            throw new RuntimeException("Api service is null!");
        }
        service = retrofit.create(clazz);
        return service;
    }

    /**
     * 初始化 retrofit
     */
    public DownloadManager2 init() {
        // Uses the shared ApiClient client only when configureClient has not already built
        // Retrofit.
        if (retrofit == null) {
            buildRetrofit(ApiClient.getInstance().getClient());
        }
        service = createService(DownloadService.class);
        return this;
    }

    /**
     * 下载一个url地址,支持网络地址
     *
     * @param url       请求的地址
     * @param filePath  保存的文件地址
     * @param listener  下载的进度时间
     */
    public void download(@Nullable final Object tag, @NonNull final String url, @NonNull final String filePath,
                         @Nullable final DownloadListener2<DownloadResult2> listener) {
        if (service == null) {
            init();
        }
        // onErrorReturn replaces an error with one FAILURE result followed by normal completion,
        // so the listener hears failures through onFailure.
        createDownloadObservable(url, filePath)
                .onErrorReturn(new Function<Throwable, DownloadResult2>() {
                    @Override public DownloadResult2 apply(Throwable throwable) throws Exception {
                        // Failure results carry zero total and progress, with the cause passed
                        // through RequestException.transformException.
                        return new DownloadResult2(filePath, url,
                                DownloadStatus.FAILURE, 0, 0, RequestException.transformException(throwable));
                    }
                })
                .compose(RxUtils.<DownloadResult2>applySchedulers())
                .subscribe(new Observer<DownloadResult2>() {

                    private Disposable disposable;

                    // The tag is registered as soon as the chain subscribes, before any bytes
                    // arrive, so cancel works from the start.
                    @Override public void onSubscribe(Disposable b) {
                        disposable = b;
                        DownloadManager2.this.putTask(tag, b);
                        if (listener != null) {
                            listener.onSubscribe(tag, b);
                        }
                    }

                    @Override
                    public void onNext(final DownloadResult2 downloadResult) {
                        // Any status other than LOADING or FAILURE goes to onSuccess, e.g. SUCCESS
                        // (1).
                        if (downloadResult.status == DownloadStatus.LOADING) {
                            if (listener != null) {
                                listener.onLoading(tag, downloadResult);
                            }
                        } else if (downloadResult.status == DownloadStatus.FAILURE) {
                            if (listener != null) {
                                listener.onFailure(tag, downloadResult);
                            }
                        } else {
                            if (listener != null) {
                                listener.onSuccess(tag, downloadResult);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Both terminal paths unregister the subscription, so tasks only holds
                        // downloads still running.
                        DownloadManager2.this.finishTask(tag, disposable);
                    }

                    @Override
                    public void onComplete() {
                        DownloadManager2.this.finishTask(tag, disposable);
                    }
                });
    }

    /** 批量下载 */
    public void batchDownload(@Nullable final Object tag, @NonNull final List<String> urls, @NonNull final List<String> locals,  final DownloadListener2<BatchResult> listener) {
        batchDownloadWithCallbacks(tag, urls, locals, listener, null);
    }

    /** 批量下载，可以监听每一个文件的下载 */
    public void batchDownloadWithCallbacks(@Nullable final Object tag, @NonNull final List<String> urls, @NonNull final List<String> locals, final DownloadListener2<BatchResult> listener, final DownloadListener2<DownloadResult2> itemListener) {
        // Runs only with non-empty url and local lists of equal size; with, say, 3 urls and 2
        // paths the listener gets a FAILURE result (status 2) right away on the caller's thread
        // and nothing is subscribed.
        if (urls != null && urls.size() >0 && locals != null && urls.size() == locals.size()) {
            createBatchObservable(urls, locals, itemListener)
                    .onErrorReturn(new Function<Throwable, BatchResult>() {
                        @Override public BatchResult apply(Throwable throwable) throws Exception {
                            return new BatchResult(DownloadStatus.FAILURE, 0, 0, RequestException.transformException(throwable));
                        }
                    })
                    .compose(RxUtils.<BatchResult>applySchedulers()).subscribe(new Observer<BatchResult>() {

                private Disposable disposable;

                @Override public void onSubscribe(Disposable b) {
                    disposable = b;
                    DownloadManager2.this.putTask(tag, b);
                    if (listener != null) {
                        listener.onSubscribe(tag, b);
                    }
                }

                @Override
                public void onNext(final BatchResult downloadResult) {
                    // Here anything other than LOADING or SUCCESS goes to onFailure, so the
                    // FAILURE results from onErrorReturn and from BatchDownloadTask both arrive
                    // there.
                    if (downloadResult.status == DownloadStatus.LOADING) {
                        if (listener != null) {
                            listener.onLoading(tag, downloadResult);
                        }
                    } else if (downloadResult.status == DownloadStatus.SUCCESS) {
                        if (listener != null) {
                            listener.onSuccess(tag, downloadResult);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(tag, downloadResult);
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {
                    DownloadManager2.this.finishTask(tag, disposable);
                }

                @Override
                public void onComplete() {
                    DownloadManager2.this.finishTask(tag, disposable);
                }
            });
        } else {
            if (listener != null) {
                // This error-only BatchResult has null success and failure lists.
                listener.onFailure(tag, new BatchResult(2, 0, 0f, new RequestException(-10008, "url list or local list error")));
            }
        }
    }

    /**
     * Repeats the list check for direct callers; on bad input it returns an observable that emits
     * one FAILURE result and completes instead of throwing. downloadListener receives the per-file
     * events.
     */
    public Observable<BatchResult> createBatchObservable(List<String> url, List<String> filePath, DownloadListener2 downloadListener) {
        if(url != null && url.size() >0 && filePath != null && url.size() == filePath.size()) {
            return TaskFactory.create(new BatchDownloadTask(url, filePath, downloadListener));
        }
        return Observable.create(new DataSource<BatchResult>() {
            @Override
            public void subscribe(Emitter<BatchResult> emitter) throws Exception {
                emitter.onNext(new BatchResult(2, 0, 0f, new RequestException(-10008, "url list or local list error")));
                emitter.onComplete();
            }
        });
    }

    /**
     * The Retrofit observable starts the request on subscription, on the io scheduler; flatMap
     * then streams the body to disk through FileDownloadTask, whose emitted results become this
     * observable's items.
     */
    public Observable<DownloadResult2> createDownloadObservable(@NonNull final String url, @NonNull final String filePath) {
        if (null == service) {
            init();
        }
        Observable<ResponseBody> resp = service.downloadFile(url);
        return resp.subscribeOn(Schedulers.io())
                .flatMap(new Function<ResponseBody, ObservableSource<DownloadResult2>>() {
                    @Override
                    public ObservableSource<DownloadResult2> apply(ResponseBody body) throws Exception {
                        return TaskFactory.create(new FileDownloadTask(filePath, url, body));
                    }
                });
    }

    public Observable<DownloadResult2> downloadLatest(@NonNull final String url, @NonNull final String filePath) {
        // takeLast(1) drops the LOADING updates, so subscribers see only the final SUCCESS result,
        // or the error.
        return createDownloadObservable(url, filePath).takeLast(1);
    }

    /**
     * Only the first non-null client takes effect; the base URL is never used for downloads
     * because each request passes a full URL. The scalars converter comes first so plain String
     * bodies skip JSON parsing.
     */
    public void buildRetrofit(OkHttpClient client) {
        if (retrofit == null && client != null) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl("http://www.baidu.com") // 默认的baseUrl
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

            builder.client(client); // retrofit 用的client
            retrofit = builder.build();
        }
    }


}
