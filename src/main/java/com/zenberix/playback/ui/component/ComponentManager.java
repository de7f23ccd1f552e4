/*
 * Holds the ordered list of playback components. It lets the container look components up by key
 * or view, walk them with an optional filter, and add or remove entries. When no list is given,
 * the constructor fills a new CopyOnWriteArrayList with a default set chosen by partner type and
 * build environment.
 */
package com.zenberix.playback.ui.component;

import android.content.Context;
import android.view.View;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.playback.buffering.PBBufferingComponent;
import com.zenberix.playback.chat.PBChatComponent;
import com.zenberix.playback.controller.PBControllerComponent;
import com.zenberix.playback.error.PBErrorComponent;
import com.zenberix.playback.eyecare.PBEyeCareComponent;
import com.zenberix.playback.gesture.PBGestureComponent;
import com.zenberix.playback.loading.PBLoadingComponent;
import com.zenberix.playback.ui.component.custom.CustomComponent;
import com.zenberix.playback.ui.component.log.LogComponent;
import com.zenberix.playback.ui.component.oldchat.OldChatComponent;
import com.zenberix.playback.ui.component.ppt.PPTComponent;
import com.zenberix.playback.ui.component.video.VideoComponent;
import com.zenberix.playback.ui.listener.ComponentFilter;
import com.zenberix.playback.ui.listener.ComponentOnEachListener;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentManager {
    private List<IComponent> componentList;
    private Context context;

    private LPConstants.PartnerType partnerType = LPConstants.PartnerType.GT;

    /**
     * A non-empty list passed in is kept by reference, so later add, remove and release calls
     * change the caller's list; a null or empty one is replaced. The CopyOnWriteArrayList lets
     * forEach keep walking a snapshot while a component is added or released during the walk.
     */
    ComponentManager(Context context, List<IComponent> componentList) {
        this.context = context;
        if (componentList == null || componentList.isEmpty()) {
            this.componentList = new CopyOnWriteArrayList<>();
            generateDefaultComponentList();
        } else {
            this.componentList = componentList;
        }
    }

    /**
     * This runs from the constructor, where partnerType still holds its initial GT value, because
     * setPartnerType can only be called afterwards. VideoComponent always comes first. The HK set
     * leaves out CustomComponent and places LogComponent after the controller, and any other
     * partner type gets only the video component.
     */
    private void generateDefaultComponentList() {
        this.componentList.add(new VideoComponent(this.context));
        if (partnerType == LPConstants.PartnerType.HK) {
            this.componentList.add(new PBChatComponent(this.context));
            this.componentList.add(new PBBufferingComponent(this.context));
            this.componentList.add(new PBGestureComponent(this.context));
            this.componentList.add(new PPTComponent(this.context));
            this.componentList.add(new OldChatComponent(this.context));
            this.componentList.add(new PBControllerComponent(this.context));
            // LogComponent is added only when PLAYER_ENV is not PROD.
            if (PlayerConstants.PLAYER_ENV != PlayerEnv.PROD) {
                this.componentList.add(new LogComponent(this.context));
            }
            this.componentList.add(new PBEyeCareComponent(this.context));
            this.componentList.add(new PBErrorComponent(this.context));
            this.componentList.add(new PBLoadingComponent(this.context));
        } else if (partnerType == LPConstants.PartnerType.GT) {
            this.componentList.add(new CustomComponent(this.context));
            this.componentList.add(new PBChatComponent(this.context));
            this.componentList.add(new PBBufferingComponent(this.context));
            this.componentList.add(new PBGestureComponent(this.context));
            this.componentList.add(new PPTComponent(this.context));
            this.componentList.add(new OldChatComponent(this.context));
            if (PlayerConstants.PLAYER_ENV != PlayerEnv.PROD) {
                this.componentList.add(new LogComponent(this.context));
            }
            this.componentList.add(new PBControllerComponent(this.context));
            this.componentList.add(new PBEyeCareComponent(this.context));
            this.componentList.add(new PBErrorComponent(this.context));
            this.componentList.add(new PBLoadingComponent(this.context));
        }
    }

    public void setPartnerType(LPConstants.PartnerType type) {
        this.partnerType = type;
    }

    /**
     * A linear search returns the first component whose key matches, or null when none does.
     */
    IComponent getComponentByKey(ComponentKey key) {
        for (IComponent component : this.componentList) {
            if (key == component.getKey()) {
                return component;
            }
        }
        return null;
    }

    public void forEach(ComponentOnEachListener listener) {
        for (IComponent component : this.componentList) {
            listener.onEach(component);
        }
    }

    public void forEach(ComponentFilter filter, ComponentOnEachListener listener) {
        for (IComponent component : this.componentList) {
            // A null filter lets every component through.
            if (filter != null && !filter.filter(component)) {
                continue;
            }
            listener.onEach(component);
        }
    }

    IComponent getComponentByView(View view) {
        for (IComponent component : this.componentList) {
            // Views are matched by reference. A view that no component owns returns null, which
            // the container's layer search treats as an append.
            if (component.getView() == view) {
                return component;
            }
        }
        return null;
    }

    void addComponent(IComponent component) {
        this.componentList.add(component);
    }

    void removeComponent(IComponent component) {
        // This removes the first entry equal to the component, and an absent component leaves the
        // list unchanged.
        this.componentList.remove(component);
    }

    void release() {
        // Clearing the list does not call destroy; the container destroys each component before
        // calling this.
        this.componentList.clear();
    }
}
