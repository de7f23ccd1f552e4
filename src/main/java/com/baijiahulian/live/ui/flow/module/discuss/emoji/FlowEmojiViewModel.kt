/*
 * Holds the picker's data: a plain emoji list for page 0, and, for each sticker group, its models,
 * key and tab icon URL in parallel collections. initData fills these, and transformEmojiList
 * reorders each list so the two-row horizontal grid reads row by row.
 */
package com.baijiahulian.live.ui.flow.module.discuss.emoji

import androidx.lifecycle.ViewModel
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.zenberix.livecore.models.LPExpressionModel
import com.zenberix.livecore.models.imodels.IExpressionModel

class FlowEmojiViewModel : ViewModel() {

    /**
     * An empty emojiMap leaves earlier sticker groups in place. The callback receives each group's
     * models in their original order, once per group.
     */
    fun initData(list: List<IExpressionModel>?, emojiMap : Map<String, LiveSDKWithUI.Sticker>, callback: ((lists: MutableList<LPExpressionModel>) -> Unit)?) {
        this.emojiList = list
        if (emojiList?.isNotEmpty() == true) {
            emojiList = transformEmojiList(emojiList)
        }
        if (emojiMap.isNotEmpty()) {
            transformEmojiMap(emojiMap, callback)
        }
    }
    /**
     * These getters return a new empty collection when the field is unset, so reads never give
     * null. Changes made to that temporary collection are lost, which is why transformEmojiMap
     * assigns fresh ones first.
     */
    var emojiList: List<IExpressionModel>? = null
        get() = field ?: ArrayList()
    var emojiLists: HashMap<String, List<IExpressionModel>>? = null
        get() = field ?: HashMap()
    var emojiListsKey: MutableList<String>? = null
        get() = field ?: ArrayList()
    var emojiListsUrl: MutableList<String>? = null
        get() = field ?: ArrayList()
    val rouCount: Int = 2

    private fun transformEmojiMap(map: Map<String, LiveSDKWithUI.Sticker>, callback: ((lists: MutableList<LPExpressionModel>) -> Unit)?) {
        emojiLists = HashMap()
        emojiListsKey = ArrayList()
        emojiListsUrl = ArrayList()
        map.forEach {
            val key = it.key
            val sticker = it.value
            val tmpEmojiList = ArrayList<IExpressionModel>()
            val tmpEmojiList2 = ArrayList<LPExpressionModel>()
            sticker.let { item ->
                for (i in 0 until item.emojiItems.size) {
                    val lpExpressionModel = LPExpressionModel()
                    lpExpressionModel.name = item.emojiItems[i].name
                    lpExpressionModel.url = item.emojiItems[i].imageUrl
                    lpExpressionModel.key = item.emojiItems[i].key
                    lpExpressionModel.text = item.emojiItems[i].text
                    lpExpressionModel.nameEn = item.emojiItems[i].nameEn
                    tmpEmojiList.add(lpExpressionModel)
                    tmpEmojiList2.add(lpExpressionModel)
                }
                val tranformList = transformEmojiList(tmpEmojiList)
                callback?.invoke(tmpEmojiList2)
                // The key, list and icon URL are appended together, so index i of emojiListsKey
                // and emojiListsUrl describes the same group. Their order follows the map's
                // iteration order.
                emojiLists!![key] = tranformList
                emojiListsKey!!.add(key)
                emojiListsUrl!!.add(item.imageUrl)
            }
        }
    }


    fun getPageCount(): Int {
        // The getter never yields null, so with no sticker groups this is 0 + 1 = 1 page.
        return if (emojiLists != null) emojiLists!!.size + 1 else 1
    }

    // Interleaves the first and second half so a two-row horizontal grid shows the items row by row
    private fun transformEmojiList(modelList: List<IExpressionModel>?): List<IExpressionModel> {
        val tmpEmoji = ArrayList<IExpressionModel>()
        if (modelList == null || modelList.size == 0) {
            return ArrayList()
        }
        val size = modelList.size
        // With 5 items, smallSize is 3, the loop adds 0,3,1,4 and then index 2 is added. Filled
        // column by column, the top row shows 0,1,2 and the bottom row 3,4. With 4 items the order
        // becomes 0,2,1,3.
        val smallSize = (size + 1) / 2
        for (i in 0 until smallSize - 1) {
            tmpEmoji.add(modelList[i])
            tmpEmoji.add(modelList[i + smallSize])
        }
        tmpEmoji.add(modelList[smallSize - 1])
        if (size % 2 == 0) {
            tmpEmoji.add(modelList[size - 1])
        }
        return tmpEmoji
    }

    fun getListsKey(): List<String> = emojiListsKey ?: ArrayList()
}
