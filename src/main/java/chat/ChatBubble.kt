package chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Which side of the conversation a bubble sits on: START for the friend, END for the user.
 */
enum class BubbleAlignment {
    START,
    END
}

/**
 * A chat bubble on its side of the column, at most four fifths wide, with the corner towards
 * its side squared.
 */
@Composable
fun ColumnScope.ChatBubble(
    alignment: BubbleAlignment,
    content: @Composable BoxScope.() -> Unit
) {
    val shape = when (alignment) {
        BubbleAlignment.START -> RoundedCornerShape(4.dp, 16.dp, 16.dp, 16.dp)
        BubbleAlignment.END -> RoundedCornerShape(16.dp, 4.dp, 16.dp, 16.dp)
    }
    Card(
        shape = shape,
        elevation = 2.dp,
        modifier = Modifier
            .padding(vertical = 4.dp)
            .fillMaxWidth(0.8f)
            .align(if (alignment == BubbleAlignment.START) Alignment.Start else Alignment.End)
    ) {
        Box(content = content)
    }
}
