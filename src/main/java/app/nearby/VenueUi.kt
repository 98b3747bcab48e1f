/*
 * Builds a venue picker anchored to the bottom of the screen: a pin-shaped button that, when
 * tapped, toggles a local expanded flag and reveals a scrolling sheet of nearby venues below it.
 * Venues owns that flag and changes it only through the callbacks it hands down. VenueButton draws
 * an image loaded with Coil inside a pin outline. VenuePinSheet lists a current-location row and
 * then one VenueItem per venue. Choosing any row first collapses the sheet, then forwards to the
 * caller's onVenueClick or onDismiss.
 */
package app.nearby

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.shapes.PinShape
import app.ui.UiHelper

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import se.pelnoto.beer.R

@Composable
fun Venues(
    state: VenueState,
    nearbyVenues: List<NearbyVenue>,
    onVenueClick: (NearbyVenue) -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // The flag lives only in this composable and is held by remember, so it starts collapsed and
    // resets if Venues leaves the composition.
    var isExpanded by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom
        ) {
            // When expanded, the button shows the clear icon at half scale; when collapsed, it
            // shows the icon and scale carried by the VenueState.
            val (icon, zoom) = if (isExpanded) {
                R.drawable.ic_clear_24dp to 0.5f
            } else {
                state.icon to state.size
            }
            // A scale below 1 is applied at once, while other scales are eased through
            // animatedZoom. For example, expanding gives a zoom of 0.5, which sets the size to 0.5
            // immediately. Collapsing to a state size of 1 then animates from about 0.5 up to 1.
            val animatedZoom by animateFloatAsState(targetValue = zoom)
            // The button fades out while the state is EmptyState, so in that state there is
            // nothing to tap to expand the sheet.
            VenueButton(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                content = icon,
                size = if (zoom < 1f) zoom else animatedZoom,
                enabled = state !is VenueState.EmptyState,
                onClick = { isExpanded = !isExpanded }
            )

            // A Spacer with 12dp of padding on every side reserves a 24dp gap.
            Spacer(modifier = Modifier.padding(12.dp))

            // On entry the sheet slides up from its own full height while growing from its top
            // edge; on exit it does not slide and only shrinks toward the top.
            AnimatedVisibility(
                visible = isExpanded,
                enter = slideInVertically(initialOffsetY = { it }) + expandVertically(expandFrom = Alignment.Top),
                exit = slideOutVertically(targetOffsetY = { 0 }) + shrinkVertically(shrinkTowards = Alignment.Top)
            ) {
                // This button draws the same icon at the raw zoom, without animation, and flips
                // the same flag, so tapping it collapses the sheet.
                VenueButton(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    content = icon,
                    size = zoom,
                    enabled = state !is VenueState.EmptyState,
                    onClick = { isExpanded = !isExpanded }
                )
                // Both callbacks clear isExpanded before calling the caller's handler, so the
                // sheet closes even if that handler does nothing.
                VenuePinSheet(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(32.dp, 32.dp, 0.dp, 0.dp)),
                    nearbyVenues = nearbyVenues,
                    onVenueClick = {
                        isExpanded = false
                        onVenueClick(it)
                    },
                    onDismiss = {
                        isExpanded = false
                        onDismiss()
                    }
                )
            }
        }
    }
}

@Composable
fun VenueButton(
    modifier: Modifier = Modifier,
    content: Any,
    size: Float = 1f,
    enabled: Boolean = true,
    onClick: () -> Unit = {}
) {
    // The enabled flag works only as visibility: a disabled button fades away rather than staying
    // on screen unclickable.
    AnimatedVisibility(
        visible = enabled,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Padding comes before size, so the 60dp applies to the inner area, and the extra 12dp of
        // bottom padding makes the pin taller below the image.
        Box(
            modifier = Modifier
                .background(MaterialTheme.colors.surface, PinShape())
                .clip(PinShape())
                .clickable { onClick() }
                .padding(6.dp, 6.dp, 6.dp, 12.dp)
                .size(60.dp)
        ) {
            // The content is passed to Coil as request data, so a drawable id or any other model
            // Coil can load works here. fillMaxSize(size) scales the image as a fraction of the
            // 60dp area; for example, 0.5 gives 30dp.
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(content)
                        .transformations(CircleCropTransformation())
                        .crossfade(500)
                        .build()
                ),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxSize(size)
                    .clip(CircleShape)
            )
        }
    }
}

@Composable
fun VenuePinSheet(
    modifier: Modifier = Modifier,
    nearbyVenues: List<NearbyVenue>,
    onVenueClick: (NearbyVenue) -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // The caller's modifier, including the rounded clip from Venues, wraps the scroll and the
    // background, so the surface colour is clipped to those corners.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .background(MaterialTheme.colors.surface)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // This Spacer adds a 16dp gap above the first row.
        Spacer(modifier = Modifier.padding(8.dp))
        // The current-location row reports through onDismiss, not through onVenueClick.
        VenueItem(
            content = R.drawable.ic_my_location_white_24dp,
            title = stringResource(R.string.main_use_current_location),
            onClick = { onDismiss() }
        )
        // Rows follow the order of the list; an empty list leaves only the current-location row.
        for (venue in nearbyVenues) {
            VenueItem(
                content = venue.logo,
                title = venue.venue.name,
                badge = venue.distance,
                onClick = { onVenueClick(venue) }
            )
        }
    }
}

@Composable
private fun VenueItem(
    modifier: Modifier = Modifier,
    content: Any,
    title: String = "",
    badge: Float? = null,
    size: Float = 1f,
    onClick: () -> Unit = {}
) {
    // The context is captured here for UiHelper.formatDistance, which takes a Context.
    val context = LocalContext.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The caller's modifier goes on this icon rather than on the whole row. Unlike in
        // VenueButton, the image gets no circle-crop transformation; it is cropped by
        // ContentScale.Crop inside the circular clip.
        Row {
            // size is applied to the icon as its alpha
            Image(
                painter = rememberAsyncImagePainter(content),
                contentDescription = null,
                modifier = modifier
                    .padding(8.dp)
                    .size(24.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
                alpha = size
            )
            Text(
                title,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }
        // Rows without a distance, such as the current-location row, show no trailing text; when a
        // distance is present, SpaceBetween pushes it to the right edge.
        if (badge != null) {
            Text(
                UiHelper.formatDistance(context, badge),
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }
    }
}
