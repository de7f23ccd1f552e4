package com.zenberix.pbvm.ppt.vm;

import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.pbvm.models.LPResRoomDocAllModel;
import com.zenberix.pbvm.ppt.vm.impl.LPDocListViewModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * The documents of the room and the page shown, as the replayed doc and page signals leave them.
 */
public interface DocListVM {
    Observable<LPResRoomDocAllModel> getObservableOfDocAll();

    Observable<List<LPDocListViewModel.DocModel>> getObservableOfDocListChanged();

    Flowable<LPDocumentModel> getObservableOfDocAdd();

    Observable<String> getObservableOfDocDelete();

    List<LPDocumentModel> getDocumentList();

    Observable<Integer> getObservableOfDocPageIndex();

    List<LPDocListViewModel.DocModel> getDocList();

    int getDocPageIndex();

    void destroy();

    Disposable createPageChangeObservable();
}
