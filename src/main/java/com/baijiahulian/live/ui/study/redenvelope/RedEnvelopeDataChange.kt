/*
 * Declares callbacks to add, delete, update or look up red envelopes, one at a time or in batches,
 * keyed by integer id.
 */
package com.baijiahulian.live.ui.study.redenvelope

interface RedEnvelopeDataChange {
    fun addRedEnvelope(redEnvelopeModel: RedEnvelopeModel)
    fun addRedEnvelopeList(redEnvelopeModelList: List<RedEnvelopeModel>)
    fun deleteRedEnvelope(id: Int)
    fun deleteRedEnvelopeList(id: List<Int>)
    fun updateRedEnvelope(id: Int, coin: Int, duration: Int)
    fun findRedEnvelope(id: Int)
}
