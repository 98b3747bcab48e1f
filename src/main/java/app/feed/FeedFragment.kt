/*
 * Renders the feed screen with Compose inside a fragment. The view model's state drives an
 * optional card about the user's own drink and check-in, followed by the conversation list. State
 * flows one way, from FeedViewModel.state into the composables. The only user action handled,
 * choosing a reply, flows back through the view model. The card is a private composable that reads
 * nothing but its MyCardUiState.
 */
package app.feed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.analytics.BaseFragment
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import feed.composables.Conversations
import feed.composables.FeedUiAction
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.pelnoto.beer.R
import theme.AppTheme

/**
 * The drawer's feed: the user's own drink card above the conversations with friends. A picked
 * answer goes to [FeedViewModel.sendReply].
 */
class FeedFragment : BaseFragment() {

    private val viewModel: FeedViewModel by viewModel()

    override fun getTitle(context: Context): String = context.getString(R.string.nav_feed)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(inflater.context).apply {
        // Ties the composition to the fragment's view lifecycle, so it is disposed when the view
        // is destroyed rather than when it detaches from the window; the next onCreateView builds
        // a fresh ComposeView.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            // collectAsState with no initial value needs a StateFlow, so the first frame already
            // shows the current state, and each new value recomposes the screen.
            val state by viewModel.state.collectAsState()
            AppTheme {
                Column {
                    // With no card state, the column starts straight with the conversations.
                    state.myCardUiState?.let { MyCard(it) }
                    // Only ReplySelected is handled; it passes the friend, the message and the
                    // chosen reply on to the view model.
                    Conversations(state.conversations) { action ->
                        when (action) {
                            is FeedUiAction.ReplySelected ->
                                viewModel.sendReply(action.friendId, action.messageId, action.reply)
                        }
                    }
                }
            }
        }
    }

    companion object {
        fun newInstance() = FeedFragment()
    }
}

/**
 * Status line, drink, check-in address with the venue's logo, and who cheers or says sit tight.
 */
@Composable
private fun MyCard(card: MyCardUiState) {
    Card(Modifier.fillMaxWidth().padding(16.dp)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(card.drinkIconRes),
                contentDescription = card.drinkName?.asString(),
                modifier = Modifier.size(48.dp)
            )
            // weight(1f) gives the text column all the width left after the 48 dp icon and the
            // optional 40 dp logo, which pushes the logo to the end of the row.
            Column(Modifier.padding(horizontal = 16.dp).weight(1f)) {
                Text(card.title.asString(), style = MaterialTheme.typography.h6)
                card.drinkName?.let { Text(it.asString()) }
                card.checkInAddress?.let {
                    Text(it.displayAddress, color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium))
                }
                // Names are joined with ", ", so two friends read as "A, B" after the cheer text;
                // an empty list shows no line at all.
                if (card.isCheering.isNotEmpty()) {
                    Text("${stringResource(R.string.info_cheer)} ${card.isCheering.joinToString { it.displayName }}")
                }
                if (card.isSayingSitTight.isNotEmpty()) {
                    Text("${stringResource(R.string.info_sit_tight)}: ${card.isSayingSitTight.joinToString { it.displayName }}")
                }
            }
            // The resolver loads a venue's logo as a bitmap; the venue's logo address is the fallback.
            val logo = card.checkInAddress?.let { it.logo ?: it.venue?.logo?.takeIf(String::isNotBlank) }
            // When neither source gives a logo, no image is drawn and no space is held for one.
            if (logo != null) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(logo)
                        .transformations(CircleCropTransformation())
                        .build(),
                    contentDescription = card.checkInAddress?.venue?.name,
                    modifier = Modifier.size(40.dp)
                )
            }
        }
    }
}
