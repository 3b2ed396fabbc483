package io.gallero.sdk.documentdata

/**
 * The countries that issue the European health insurance card (the EU member states, Iceland,
 * Liechtenstein, Norway, Switzerland and the United Kingdom).
 */
enum class EuropeanHealthInsuranceCardIssuingCountry {
    AUSTRIA,
    BELGIUM,
    BULGARIA,
    CROATIA,
    CYPRUS,
    CZECH_REPUBLIC,
    DENMARK,
    ESTONIA,
    FINLAND,
    FRANCE,
    GERMANY,
    GREECE,
    HUNGARY,
    ICELAND,
    IRELAND,
    ITALY,
    LATVIA,
    LIECHTENSTEIN,
    LITHUANIA,
    LUXEMBOURG,
    MALTA,
    NETHERLANDS,
    NORWAY,
    POLAND,
    PORTUGAL,
    ROMANIA,
    SLOVAKIA,
    SLOVENIA,
    SPAIN,
    SWEDEN,
    SWITZERLAND,
    UNITED_KINGDOM;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): EuropeanHealthInsuranceCardIssuingCountry = valueOf(json)
    }
}
