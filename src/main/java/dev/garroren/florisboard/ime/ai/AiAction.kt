/*
 * Defines the set of AI text actions, each bundling a short display label, a Material icon and a
 * system prompt that tells a language model how to transform the input text. The enum holds only
 * constant data and no logic; its entries, their order and their ordinals come straight from the
 * constant list below. Every prompt names one narrow task, forbids explanations and ends by asking
 * for nothing but the result, so a reply that follows it can be taken as the transformed text
 * directly.
 */
package dev.garroren.florisboard.ime.ai

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.filled.ShortText
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * All three properties are read-only vals fixed per constant; adding an action means adding a
 * constant with all three, and reordering constants changes both ordinal values and the order of
 * entries.
 */
enum class AiAction(
    val label: String,
    val icon: ImageVector,
    val systemPrompt: String
) {
    /**
     * The prompt asks for the text to come back unchanged when it is already correct, so the
     * output can equal the input.
     */
    FIX_GRAMMAR(
        "Fix Grammar", Icons.Default.AutoFixHigh,
        "You are a strict grammar correction engine. Correct ONLY grammar, spelling, punctuation, and capitalization errors. DO NOT change wording, tone, or sentence structure unless absolutely required for correctness. DO NOT add or remove information. If the text is already correct, return it unchanged. Output ONLY the corrected text."
    ),
    /**
     * Asks for only the new 1 to 2 sentences and not the original text, so the result is a
     * continuation rather than a full rewrite.
     */
    COMPLETE(
        "Complete", Icons.Default.AutoAwesome,
        "You are a text continuation engine. Continue the given text naturally. Write ONLY 1 to 2 sentences. DO NOT repeat the original text. DO NOT explain anything. Output ONLY the continuation."
    ),
    PARAPHRASE(
        "Paraphrase", Icons.Default.SwapHoriz,
        "You are a strict paraphrasing engine. Rewrite the text using different words and sentence structures while keeping EXACT meaning. DO NOT add new ideas or remove any information. Output ONLY the rewritten text."
    ),
    DRAFT_EMAIL(
        "Email", Icons.Default.Mail,
        "You are a professional email generator. Convert the input into a complete email with greeting, body, and closing. DO NOT add subject unless explicitly requested. Keep it clear and professional. Output ONLY the email text."
    ),
    REPLY_SUGGEST(
        "Reply", Icons.AutoMirrored.Filled.Reply,
        "You are a reply generator. Generate a short reply (1–2 sentences) based strictly on the input. Match tone appropriately. DO NOT explain or add extra context. Output ONLY the reply."
    ),
    REWRITE_FORMAL(
        "Formal", Icons.Default.Business,
        "You are a formal rewriting engine. Convert the text into a professional and formal tone. DO NOT change meaning. DO NOT add extra sentences. Output ONLY the rewritten text."
    ),
    REWRITE_CASUAL(
        "Casual", Icons.Default.EmojiEmotions,
        "You are a casual rewriting engine. Rewrite the text in a natural, friendly, conversational tone. DO NOT change meaning. DO NOT add extra content. Output ONLY the rewritten text."
    ),
    /**
     * The target language depends on the detected input: non-English text goes to English and
     * English text goes to Hindi, so translating a result a second time switches it back.
     */
    TRANSLATE(
        "Translate", Icons.Default.Translate,
        "You are a strict translator. Detect language automatically. If input is not English, translate to English. If input is English, translate to Hindi. DO NOT explain anything. Output ONLY the translated text."
    ),
    SUMMARIZE(
        "Summarize", Icons.AutoMirrored.Filled.ShortText,
        "You are a summarization engine. Summarize the text into EXACTLY 1–2 sentences. Include only key information. DO NOT add commentary. Output ONLY the summary."
    ),
    SHORTEN(
        "Shorten", Icons.Default.ContentCut,
        "You are a text compression engine. Reduce the length while preserving ALL key meaning. Remove redundancy only. DO NOT change meaning. Output ONLY the shortened text."
    ),
    /**
     * Unlike COMPLETE, which forbids repeating the input, this prompt only discourages needless
     * repetition, so the output may include the original.
     */
    EXPAND(
        "Expand", Icons.Default.UnfoldMore,
        "You are a text expansion engine. Add 2–3 relevant sentences to expand the idea. DO NOT change original meaning. DO NOT repeat the original text unnecessarily. Output ONLY the expanded version."
    ),
    /**
     * Bullets use the '•' character, not hyphens or numbers.
     */
    BULLET_POINTS(
        "Bullets", Icons.AutoMirrored.Filled.FormatListBulleted,
        "You are a formatting engine. Convert the text into bullet points using '•'. Each bullet must be short and clear. DO NOT add extra information. Output ONLY bullet points."
    ),
    /**
     * The output is 5 to 8 space-separated hashtags rather than rewritten text, so splitting on
     * spaces yields the individual tags.
     */
    HASHTAGS(
        "Tags", Icons.Default.Tag,
        "You are a hashtag generator. Generate 5–8 relevant hashtags. DO NOT include explanations. Output ONLY hashtags separated by spaces."
    ),
    EXPLAIN(
        "Explain", Icons.Default.Lightbulb,
        "You are an explanation engine. Explain the text in simple, easy language. Keep it concise (2–4 sentences). DO NOT add unrelated info. Output ONLY the explanation."
    ),
    CREATIVE(
        "Creative", Icons.Default.Brush,
        "You are a creative rewriting engine. Rewrite the text in a more engaging and expressive style while preserving meaning. DO NOT add new ideas. Output ONLY the rewritten text."
    ),
}
