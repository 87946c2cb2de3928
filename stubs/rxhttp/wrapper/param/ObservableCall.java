// Stand-in for RxHttp 2.x (not served here): the Observable that RxHttp's asClass, asParser,
// asString and asDownload give. Each subscription
// runs the request on Schedulers.io() (disposing cancels it), checks the status and parses the answer.
package rxhttp.wrapper.param;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Response;

import rxhttp.wrapper.parse.SimpleParser;

public class ObservableCall<T> extends Observable<T> {

    private final RxHttp param;
    private final SimpleParser<T> parser;

    ObservableCall(RxHttp param, SimpleParser<T> parser) {
        this.param = param;
        this.parser = parser;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        Observable.<T>create(emitter -> {
            try {
                Call call = param.newCall();
                emitter.setCancellable(call::cancel);
                try (Response response = call.execute()) {
                    RxHttp.log(response);
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().url());
                    }
                    emitter.onNext(parser.onParse(response));
                    emitter.onComplete();
                }
            } catch (Throwable e) {
                // After a dispose (the call is cancelled) the error has nobody to go to and is dropped.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io()).subscribe(observer);
    }
}
