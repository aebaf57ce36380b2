/* Stand-in for RxActivityResult 0.4.x (rx_activity_result2.RxActivityResult), not served by Maven Central: only the members this app calls. */
package rx_activity_result2;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Starts an activity for a result and emits that result. The intent is started, on subscription,
 * through a headless {@link RxActivityResultFragment} attached to the activity; its
 * onActivityResult emits the {@link Result} and completes.
 */
public final class RxActivityResult {

    private static final String FRAGMENT_TAG = "RxActivityResult";

    private RxActivityResult() {
    }

    public static <T extends FragmentActivity> Builder<T> on(T activity) {
        return new Builder<>(activity);
    }

    public static final class Builder<T extends FragmentActivity> {

        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        public Observable<Result<T>> startIntent(final Intent intent) {
            return Observable.create(new ObservableOnSubscribe<Result<T>>() {
                @Override
                public void subscribe(final ObservableEmitter<Result<T>> emitter) {
                    fragment().start(intent, new RxActivityResultFragment.Callback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            emitter.onNext(new Result<T>(resultCode, data));
                            emitter.onComplete();
                        }
                    });
                }
            });
        }

        private RxActivityResultFragment fragment() {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            RxActivityResultFragment fragment = (RxActivityResultFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new RxActivityResultFragment();
                fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
            return fragment;
        }
    }
}
