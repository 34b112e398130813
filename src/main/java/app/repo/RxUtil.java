/*
 * Runs a string-to-result mapper off the main thread and hands the result to a consumer on the
 * Android main thread, returning the Disposable so the caller can cancel it later through dispose.
 */
package app.repo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    /**
     * Because subscribeOn sets the io scheduler for the whole chain, just and the mapper run on an
     * io thread, and observeOn moves only the consumer call onto the main thread.
     */
    public static Disposable subscribe(String value, Consumer consumer, Function mapper) throws Exception {
        return Observable.just(value)
                .map(mapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(consumer);
    }


    /**
     * Does nothing for a null or already disposed handle, so it can be called more than once.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
