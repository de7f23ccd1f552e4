/*
 * Declares a document list view model: adding picture and multi-page documents, deleting by id,
 * reading the current list and page index, RxJava observables for add, delete, full-list,
 * page-index and list-change events, image upload with or without progress, and destroy to release
 * it.
 */
package com.zenberix.livecore.viewmodels;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.LPUploadDocModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public interface DocListVM {

    void addPictureDocument(String fileId, String fext, String name, int width, int height, String urlPrefix);

    void addDocument(String fileId, String fext, String name, int width, int height, String urlPrefix, int totalPages, boolean isDoc);

    void deleteDocument(String documentId);

    /**
     * Returns a Disposable so the caller can cancel the subscription.
     */
    Disposable createPageChangeObservable();

    int getDocPageIndex();

    List<LPDocumentModel> getDocumentList();

    /**
     * Uses the DocModel type, which LPDocHandler fills with one entry per page.
     */
    List<LPDocListViewModel.DocModel> getDocList();

    Observable<LPDocumentModel> getObservableOfDocAdd();

    Observable<String> getObservableOfDocDelete();

    Observable<LPResRoomDocAllModel> getObservableOfDocAll();

    Observable<Integer> getObservableOfDocPageIndex();

    Observable<List<LPDocListViewModel.DocModel>> getObservableOfDocListChanged();

    Observable<LPUploadDocModel> uploadImage(String filePath);

    void uploadImageWithProgress(String filePath, Object tag, BJProgressCallback progressCallback);

    Observable<Boolean> uploadImageToPPT(String filePath);

    void destroy();

}
