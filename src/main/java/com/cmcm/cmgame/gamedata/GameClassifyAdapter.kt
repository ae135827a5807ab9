/*
 * Shows games in a RecyclerView grid split into sections: nodes of type 1 draw as titles and nodes
 * of type 2 draw as game cells. refreshData loads a SupperGameSet, and when the set is sortable
 * and play logs exist it swaps in the list that the set's sortedSet builds from those logs.
 * startSortGameList runs the same sort 400 ms later on the main thread and animates the change
 * with DiffUtil. Partial rebinds whose Bundle holds "key_show_last_play_game" only switch the
 * last-played badge.
 */
package com.cmcm.cmgame.gamedata

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cmcm.cmgame.GamePlayLog
import com.cmcm.cmgame.GamePlayLogStore
import com.cmcm.cmgame.R
import com.cmcm.cmgame.image.ImageLoader
import com.cmcm.cmgame.report.GameClickReport
import com.cmcm.cmgame.sdk.GameSdk
import com.cmcm.cmgame.utils.RandomUtils
import com.cmcm.cmgame.utils.ValueStore

class GameClassifyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Sentinels meaning "keep the layout's own value"; TitleHolder.setData tests the same -1
         * and -1f literals.
         */
        const val TITLE_TEXT_COLOR_NONE = -1
        const val TITLE_TEXT_SIZE_NONE = -1f
    }

    /**
     * After a successful sort this becomes the sortedSet itself, so the next checkSort sorts from
     * that set's own sortedSet.
     */
    private var originData: SupperGameSet? = null
    private var mTitleTextColor = -1
    private var mTitleTextSize = -1f
    /**
     * Positions index straight into this list, and getItemViewType returns the node's type, so the
     * view type and the bind branch always agree.
     */
    private var dataList: MutableList<GameClassifyNode> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Types other than 1 and 2 bind nothing.
        when ((dataList[position]).type) {
            // title
            1 -> {
                (holder as? TitleHolder)?.setData(
                        dataList[position],
                        position,
                        mTitleTextSize,
                        mTitleTextColor
                )
            }
            // game
            2 -> {
                (holder as? GameHolder)?.setData(dataList[position], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type except 2 gets the title layout.
        if (viewType == 2) {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.cmgame_sdk_item_game_classify_grid,
                    parent, false
            )
            return GameHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.cmgame_sdk_item_title_game_grid,
                    parent, false
            )
            return TitleHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return dataList[position].type
    }

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>
    ) {
        // An empty payload list falls through to the default, which calls the two-argument
        // onBindViewHolder for a full bind.
        if (!payloads.isNotEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val newNode = dataList[position]
            when ((newNode).type) {
                2 -> {
                    val gameHolder = holder as? GameHolder
                    // Only the first payload is read, and it must be a Bundle or this cast throws.
                    val b = payloads[0] as Bundle
                    for (key in b.keySet()) {
                        if (key != "key_show_last_play_game") {
                            continue
                        }
                        // A value of 1 marks the node as last played and any other Int clears it;
                        // the node in dataList is changed, so later full binds keep the flag.
                        val lastValue = b.get("key_show_last_play_game") as Int
                        newNode.lastPlay = lastValue == 1
                        gameHolder?.setDataForPayloads(newNode, position)
                    }
                }
                else -> {
                    //title
                }
            }
        }
    }

    class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)

        fun setData(gameClassifyNode: GameClassifyNode, position: Int, titleSize: Float, titleColor: Int) {
            // Sizes are set on the Paint directly, which takes pixels.
            if (titleSize != -1f) {
                tvTitle.paint?.textSize = titleSize
            }
            if (titleColor != -1) {
                tvTitle.setTextColor(titleColor)
            }
            tvTitle.text = gameClassifyNode.title
        }

    }

    class GameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val gameIconIv: ImageView = itemView.findViewById(R.id.gameIconIv)
        private val gameNameTv = itemView.findViewById<TextView>(R.id.gameNameTv)
        private val onlineNumTv = itemView.findViewById<TextView>(R.id.onlineNumTv)
        private val tipsView = itemView.findViewById<ImageView>(R.id.tipsView)
        fun setData(gameClassifyNode: GameClassifyNode, position: Int) {
            // The badge is hidden first so a recycled view doesn't keep a badge from another game.
            tipsView.visibility = View.GONE
            // 空节点显示“敬请期待”占位图
            if (gameClassifyNode.type == 0) {
                onlineNumTv.visibility = View.GONE
                gameIconIv.setImageResource(R.drawable.cmgame_sdk_stay_tuned)
                itemView.setOnClickListener(null)
            } else {
                gameClassifyNode.gameInfo?.let { gameInfo ->
                    ImageLoader.loadImage(
                            gameIconIv.context,
                            gameInfo.iconUrl,
                            gameIconIv,
                            R.drawable.cmgame_sdk_default_loading_game
                    )
                    gameNameTv.text = gameInfo.gameName
                    // The online count is stored per gameId. The first bind seeds it with a random
                    // value in 10000–20000, and every bind adds up to 50 and stores the sum, so
                    // the count only grows. For example, stored 15000 plus 30 shows and saves
                    // 15030.
                    val serverNum = ValueStore.getInt(
                            gameInfo.gameId,
                            RandomUtils.nextIntBetween(10000, 20000)
                    ) + RandomUtils.nextInt(50)
                    ValueStore.putInt(gameInfo.gameId, serverNum)
                    val onlineNumString =
                            onlineNumTv.resources.getString(R.string.cmgame_sdk_format_online_num)
                    var onlineNumStr = String.format(onlineNumString, serverNum)
                    onlineNumTv.text = onlineNumStr
                    onlineNumTv.visibility = View.VISIBLE
                    // The listener captures position at bind time, so the reported row and column
                    // reflect where the cell was when it was bound.
                    itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The grid is taken as three columns, counting title rows in position.
                            // For example, position 7 gives row 3 and column 2.
                            val row = position / 3 + 1
                            val col = position % 3 + 1
                            GameClickReport().report(
                                    gameInfo.gameName,
                                    gameInfo.gameKey,
                                    2,
                                    row.toShort(),
                                    col.toShort()
                            )
                            // The click is reported either way, but the game starts only when its
                            // name is non-null.
                            gameInfo.gameName?.let { GameSdk.startGame(gameInfo) }
                        }

                    })
                    if (gameClassifyNode.lastPlay) {
                        tipsView.setImageResource(R.drawable.cmgame_sdk_game_last_play_tip)
                        tipsView.visibility = View.VISIBLE
                    }
                }
            }
        }

        fun setDataForPayloads(
                gameClassifyNode: GameClassifyNode,
                position: Int
        ) {
            // The badge is hidden first, so it shows only when the node has gameInfo and lastPlay
            // is true.
            tipsView.visibility = View.GONE
            gameClassifyNode.gameInfo?.let { _ ->
                if (gameClassifyNode.lastPlay) {
                    tipsView.setImageResource(R.drawable.cmgame_sdk_game_last_play_tip)
                    tipsView.visibility = View.VISIBLE
                }
            }
        }
    }

    fun refreshData(data: SupperGameSet) {
        originData = data
        dataList = data.nodes
        // The sort is attempted only for sortable sets with at least one play log and a non-null
        // sortedSet, and it is kept only if it yields a non-empty list.
        if (data.isSortable) {
            val gamePlayLogList: MutableList<GamePlayLog> = GamePlayLogStore.getPlayLogs()
            if (gamePlayLogList.isNotEmpty()) {
                originData?.sortedSet?.let {
                    val newList = it.sortList(gamePlayLogList)
                    if (!newList.isNullOrEmpty()) {
                        DiffUtil.calculateDiff(GameClassifyDiffCallback(dataList, newList), true)
                        dataList = newList
                        originData = it
                    }

                }
            }
        }
        // A full refresh covers both the sorted and unsorted cases.
        notifyDataSetChanged()

    }

    fun startSortGameList() {
        val mainHandler = Handler(Looper.getMainLooper())
        // The delayed work runs on the main looper, where adapter changes must happen.
        mainHandler.postDelayed({
            checkSort()
        }, 400)
    }

    private fun checkSort() {
        val gamePlayLogList: MutableList<GamePlayLog> = GamePlayLogStore.getPlayLogs()
        if (gamePlayLogList.isNotEmpty()) {
            // Nothing happens without originData or a sortedSet, or when the sorted list is null
            // or empty.
            originData?.sortedSet?.let {
                val newList = it.sortList(gamePlayLogList)
                if (!newList.isNullOrEmpty()) {
                    // The diff is computed against the old list, with moves detected, before
                    // dataList is swapped. It is dispatched after the swap so the adapter reads
                    // the new list while applying the updates.
                    val calculateDiff =
                            DiffUtil.calculateDiff(GameClassifyDiffCallback(dataList, newList), true)
                    dataList = newList
                    originData = it
                    calculateDiff.dispatchUpdatesTo(this)
                }

            }
        }
    }

    fun setTitleTextColor(titleTextColor: Int) {
        // Title color and size apply only when titles are next bound, so set them before
        // refreshData or trigger a rebind afterwards.
        mTitleTextColor = titleTextColor
    }

    fun setTitleTextSize(titleTextSize: Float) {
        mTitleTextSize = titleTextSize
    }
}
