package colorformat

/**
 * The hex colour strings the SDK's configurations accept: "#RRGGBB", or "#AARRGGBB" with alpha.
 */
object HexColorFormat {
    private val hexColor = Regex("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")
    private val hexColorWithAlpha = Regex("^#[0-9a-fA-F]{8}$")

    @JvmStatic
    fun isHexColor(value: String): Boolean = hexColor.matches(value)

    @JvmStatic
    fun isHexColorWithAlpha(value: String): Boolean = hexColorWithAlpha.matches(value)
}
