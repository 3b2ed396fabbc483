/*
 * Wraps a GenericDocument holding a vCard as a typed model. The VCard constructor looks up one
 * child document per known property and wraps each in its own Entry subclass, so callers read
 * fields instead of searching by name. Every Entry subclass reads the same three things from its
 * child document: a raw value and lists of type modifiers and values. The subclasses differ only
 * in the type constants they report. All lookups run once, eagerly, while the object is built, in
 * the order the properties are declared. Version is the one property that must be present, and
 * Custom is the one that may repeat.
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findDocument
import documentmodel.findDocuments
import documentmodel.findField
import documentmodel.findFields

/**
 * Child documents are matched by the literal strings passed to findDocument, which have the same
 * text as each wrapper's DOCUMENT_TYPE. Keep the two in step when renaming, or the lookup yields
 * null and an optional property quietly becomes null.
 */
class VCard(
  document: GenericDocument,
) : DocumentModel(document) {
  /**
   * The !! makes Version mandatory. If findDocument gives null, construction throws
   * NullPointerException here, before any later property is read, so no VCard instance exists
   * without a version entry.
   */
  val version = document.findDocument("Version")!!.let { Version(it) }

  /**
   * Optional single entries all follow this pattern: a missing child document leaves the property
   * null instead of failing construction. If several children share the name, which one is wrapped
   * is up to findDocument, not this class.
   */
  val source = document.findDocument("Source")?.let { Source(it) }

  val kind = document.findDocument("Kind")?.let { Kind(it) }

  val xml = document.findDocument("XML")?.let { XML(it) }

  /**
   * Name and FirstName are separate lookups with separate wrappers; nothing here derives one from
   * the other.
   */
  val name = document.findDocument("Name")?.let { Name(it) }

  val firstName = document.findDocument("FirstName")?.let { FirstName(it) }

  val nickname = document.findDocument("Nickname")?.let { Nickname(it) }

  val birthday = document.findDocument("Birthday")?.let { Birthday(it) }

  val anniversary = document.findDocument("Anniversary")?.let { Anniversary(it) }

  val gender = document.findDocument("Gender")?.let { Gender(it) }

  val deliveryAddress = document.findDocument("DeliveryAddress")?.let { DeliveryAddress(it) }

  val photo = document.findDocument("Photo")?.let { Photo(it) }

  /**
   * Like every property except customs, this holds at most one Entry. A card with more than one
   * telephone or email child document is reduced to the single document findDocument returns.
   */
  val telephoneNumber = document.findDocument("TelephoneNumber")?.let { TelephoneNumber(it) }

  val email = document.findDocument("Email")?.let { Email(it) }

  val impp = document.findDocument("IMPP")?.let { IMPP(it) }

  val languages = document.findDocument("Languages")?.let { Languages(it) }

  val timeZone = document.findDocument("TimeZone")?.let { TimeZone(it) }

  val geoLocation = document.findDocument("GeoLocation")?.let { GeoLocation(it) }

  val title = document.findDocument("Title")?.let { Title(it) }

  val role = document.findDocument("Role")?.let { Role(it) }

  val logo = document.findDocument("Logo")?.let { Logo(it) }

  val organisation = document.findDocument("Organisation")?.let { Organisation(it) }

  val member = document.findDocument("Member")?.let { Member(it) }

  val related = document.findDocument("Related")?.let { Related(it) }

  val categories = document.findDocument("Categories")?.let { Categories(it) }

  val note = document.findDocument("Note")?.let { Note(it) }

  val productId = document.findDocument("ProductId")?.let { ProductId(it) }

  val revision = document.findDocument("Revision")?.let { Revision(it) }

  val sound = document.findDocument("Sound")?.let { Sound(it) }

  val uid = document.findDocument("UID")?.let { UID(it) }

  val clientPIDMap = document.findDocument("ClientPIDMap")?.let { ClientPIDMap(it) }

  val url = document.findDocument("URL")?.let { URL(it) }

  val publicKey = document.findDocument("PublicKey")?.let { PublicKey(it) }

  val busyTimeURL = document.findDocument("BusyTimeURL")?.let { BusyTimeURL(it) }

  val calendarURIForRequests = document.findDocument("CalendarURIForRequests")?.let { CalendarURIForRequests(it) }

  val calendarURI = document.findDocument("CalendarURI")?.let { CalendarURI(it) }

  /**
   * Custom is read with findDocuments, so it is a list and not a nullable. Each matching child
   * becomes one Custom, and a card without any gives an empty list, never null.
   */
  val customs = document.findDocuments("Custom").map { Custom(it) }

  /**
   * Both constants hold the same text for the card itself, while every nested type's normalized
   * form adds a VCard. prefix to its plain type. getRequiredDocumentType at the bottom returns
   * DOCUMENT_TYPE.
   */
  companion object {
    const val DOCUMENT_TYPE = "VCard"
    const val DOCUMENT_NORMALIZED_TYPE = "VCard"
  }

  /**
   * Shared base for every vCard property wrapper. It leaves getRequiredDocumentType to its
   * subclasses, and its three fields are read once, in the constructor, from the wrapped child
   * document.
   */
  open class Entry(
    document: GenericDocument,
  ) : DocumentModel(document) {
    /**
     * The result of findField is passed to FieldModelFactory.create as both arguments. No null
     * check is made here, unlike the optional document lookups in VCard.
     */
    val rawValue = document.findField("RawValue").let { FieldModelFactory.create(it, it) }
    /**
     * Every TypeModifier field becomes one FieldModel, in the order findFields returns them. None
     * present gives an empty list.
     */
    val typeModifiers = document.findFields("TypeModifier").map { FieldModel(it) }
    /**
     * Values are collected the same way. For example, a child document holding two Value fields
     * yields a list of two FieldModels, and one holding none yields an empty list.
     */
    val values = document.findFields("Value").map { FieldModel(it) }

    /**
     * These plain names match the strings passed to findField and findFields above. Changing one
     * without the other makes the lookup miss.
     */
    object FieldNames {
      const val RAW_VALUE = "RawValue"
      const val TYPE_MODIFIER = "TypeModifier"
      const val VALUE = "Value"
    }

    /**
     * Normalized names prefix the plain names with VCard.Entry., so VALUE becomes
     * VCard.Entry.Value. Every subclass shares them, since none redeclares them.
     */
    object NormalizedFieldNames {
      const val RAW_VALUE = "VCard.Entry.RawValue"
      const val TYPE_MODIFIER = "VCard.Entry.TypeModifier"
      const val VALUE = "VCard.Entry.Value"
    }
  }

  /**
   * Wrapper for the one mandatory property. Its DOCUMENT_TYPE matches the key read with !! in the
   * VCard constructor.
   */
  class Version(
    document: GenericDocument,
  ) : Entry(document) {
    /**
     * Each nested wrapper carries this same pair: the plain type that getRequiredDocumentType
     * returns, and the VCard.-prefixed normalized type, here VCard.Version.
     */
    companion object {
      const val DOCUMENT_TYPE = "Version"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Version"
    }

    /**
     * The unqualified DOCUMENT_TYPE resolves to this class's own companion, so the result is
     * Version and not the outer VCard constant.
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Source(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Source"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Source"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Kind(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Kind"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Kind"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class XML(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "XML"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.XML"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Name(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Name"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Name"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class FirstName(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "FirstName"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.FirstName"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Nickname(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Nickname"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Nickname"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Birthday(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Birthday"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Birthday"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Anniversary(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Anniversary"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Anniversary"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Gender(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Gender"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Gender"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class DeliveryAddress(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "DeliveryAddress"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.DeliveryAddress"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Photo(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Photo"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Photo"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class TelephoneNumber(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "TelephoneNumber"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.TelephoneNumber"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Email(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Email"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Email"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class IMPP(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "IMPP"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.IMPP"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Languages(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Languages"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Languages"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  /**
   * Inside VCard the simple name TimeZone refers to this nested wrapper. A same-named library
   * class would need a qualified name here.
   */
  class TimeZone(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "TimeZone"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.TimeZone"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class GeoLocation(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "GeoLocation"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.GeoLocation"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Title(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Title"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Title"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Role(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Role"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Role"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Logo(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Logo"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Logo"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Organisation(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Organisation"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Organisation"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Member(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Member"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Member"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Related(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Related"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Related"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Categories(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Categories"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Categories"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Note(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Note"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Note"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class ProductId(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "ProductId"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.ProductId"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Revision(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Revision"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Revision"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class Sound(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Sound"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Sound"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class UID(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "UID"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.UID"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class ClientPIDMap(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "ClientPIDMap"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.ClientPIDMap"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  /**
   * As with TimeZone, the simple name URL inside VCard means this wrapper, so a library URL class
   * used in this file must be written with its package.
   */
  class URL(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "URL"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.URL"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class PublicKey(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "PublicKey"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.PublicKey"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  /**
   * The only wrapper built from a list. Every instance reports the same type, Custom, so entries
   * in customs can be told apart only by their rawValue, typeModifiers and values.
   */
  class Custom(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "Custom"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.Custom"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  /**
   * Nested classes are declared in a different order from the properties that use them. Lookup
   * order follows the property list in the VCard constructor, so BusyTimeURL is read before
   * customs even though Custom is declared first.
   */
  class BusyTimeURL(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "BusyTimeURL"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.BusyTimeURL"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  class CalendarURIForRequests(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "CalendarURIForRequests"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.CalendarURIForRequests"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  /**
   * Like every other nested wrapper, this class adds no fields of its own. Adding a new vCard
   * property means a new subclass with both constants and this override, plus a matching
   * findDocument line in the VCard constructor.
   */
  class CalendarURI(
    document: GenericDocument,
  ) : Entry(document) {
    companion object {
      const val DOCUMENT_TYPE = "CalendarURI"
      const val DOCUMENT_NORMALIZED_TYPE = "VCard.CalendarURI"
    }

    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
  }

  /**
   * The card's own override, returning VCard. Each nested class has its own override returning its
   * own companion's DOCUMENT_TYPE, because an unqualified name resolves to the nearest companion.
   */
  override fun getRequiredDocumentType(): String = DOCUMENT_TYPE
}
