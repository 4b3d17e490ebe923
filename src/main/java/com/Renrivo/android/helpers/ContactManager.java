/*
 * Searches the device contacts for postal addresses that match a free-text term and returns them
 * as TKWYAddress objects. searchContacts turns the term into a SQL LIKE pattern and queries the
 * contacts provider's data table for structured-postal rows. On API 11 and later, if the first
 * query returns no rows, a second query runs. Each row becomes one address; for rows of the first
 * query the street column is also split, so a postcode and city written into the street fill empty
 * postcode and city columns. The only state is the context given to the constructor.
 */
package com.Renrivo.android.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYAddress;

import java.util.ArrayList;

/**
 * Klasse um anhand eines Strings Kontakte nach Strassen & Postleitzahlen zu suchen
 *
 */
public class ContactManager {
    /**
     * Supplies both the permission check and the content resolver used for every query.
     */
    private Context m_Context = null;

    public ContactManager(Context _context) {
        m_Context = _context;
    }

    /**
     * Kontakte anhand eines Suchstrings suchen
     * <p>
     * Gefundene Kontakte werden als TKWYAddress Objekte gespeichert
     *
     * @param _strSearchTerm Suchstring
     * @param _bFirstSearch  Nur beim ersten Zugriff wird der Suchstring ab der ersten Ziffer (z.B. Hausnummer) abgeschnitten
     * @return Liste von gefundenen TKWYAddress Objekten
     */
    public ArrayList<TKWYAddress> searchContacts(String _strSearchTerm, boolean _bFirstSearch) {
        // Without the READ_CONTACTS permission nothing is queried and the empty list is returned;
        // a null or empty term skips the pattern building and matches every postal row.
        Logger.enter();
        Cursor cur = null;
        boolean fContactsFound = false;
        ArrayList<TKWYAddress> alContacts = new ArrayList<TKWYAddress>();

        // Read Contacts Permission prüfen
        if (m_Context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(_strSearchTerm)) {
                // The cut is made only when the first digit lies past index 0. "Hauptstraße 5" has
                // its first digit at index 12 and becomes "Hauptstraße", while a term that starts
                // with a digit, such as a postcode, is kept whole.
                if (_bFirstSearch) {
                    // nach Hausnummern suchen und ggf. abschneiden
                    int iPositionDigit = -1;
                    for (int iIndex = 0; iIndex < _strSearchTerm.length(); iIndex++) {
                        char cChar = _strSearchTerm.charAt(iIndex);
                        if (cChar >= '0' && cChar <= '9') {
                            iPositionDigit = iIndex;
                            break;
                        }
                    }
                    if (iPositionDigit > 0) {
                        _strSearchTerm = _strSearchTerm.substring(0, iPositionDigit).trim();
                    }
                }

                // Suchstring ggf. erweitern
                if (_strSearchTerm.contains("straße")) {
                    // Each spelling of the street suffix becomes "str%", so "Hauptstraße",
                    // "Hauptstrasse" and "Hauptstr." all become the same pattern "hauptstr%",
                    // which matches any of them.
                    _strSearchTerm = _strSearchTerm.replace("straße", "str%");
                }
                if (_strSearchTerm.contains("strasse")) {
                    _strSearchTerm = _strSearchTerm.replace("strasse", "str%");
                }
                if (_strSearchTerm.contains("str.")) {
                    _strSearchTerm = _strSearchTerm.replace("str.", "str%");
                }

                // Lower-casing and the umlaut replacements below fold the term the same way the
                // SQL folds each column, so "Müller" and "Mueller" both compare as "mueller".
                _strSearchTerm = _strSearchTerm.toLowerCase();

                // Umlaute ersetzen
                _strSearchTerm = _strSearchTerm.replace("ä", "ae");
                _strSearchTerm = _strSearchTerm.replace("ö", "oe");
                _strSearchTerm = _strSearchTerm.replace("ü", "ue");
                _strSearchTerm = _strSearchTerm.replace("ß", "ss");

                // Wrapping in % makes a substring match; traced through, "Hauptstraße 5" on a
                // first search ends as "%hauptstr%".
                _strSearchTerm = "%" + _strSearchTerm + "%";
            }

            // Only these four columns are read back; the row loop looks each one up by name.
            String[] staProjection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredPostal.STREET, ContactsContract.CommonDataKinds.StructuredPostal.CITY, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE};
            String strWhere;
            String[] staArgs;

            // ab API11
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Generierung des Queries
                if (!TextUtils.isEmpty(_strSearchTerm)) {
                    // The first six arguments fill the six LIKE placeholders in order and the
                    // seventh fills the MIMETYPE test. The optional eighth fills the extra STREET
                    // condition appended below, so the array and the clause must grow together.
                    if (SlitteApp.isTKWY()) {
                        staArgs = new String[]{_strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "%48683%"};
                    } else {
                        staArgs = new String[]{_strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
                    }
                    // Each column goes through the same lower-casing and umlaut replacement as the
                    // term. The MIMETYPE test limits matches to structured-postal rows, so a
                    // contact whose name matches still contributes only its postal rows.
                    strWhere =
                            "( REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.Contacts.DISPLAY_NAME +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredPostal.STREET +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredPostal.CITY +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?)" +
                                    " AND (" + ContactsContract.Data.MIMETYPE + "=?)";
                    if (SlitteApp.isTKWY()) {
                        strWhere += " AND (" + ContactsContract.CommonDataKinds.StructuredPostal.STREET + " like ?)";
                    }
                } else {
                    // With no term, every structured-postal row is returned, narrowed only by the
                    // fixed STREET condition when SlitteApp.isTKWY() is true.
                    staArgs = new String[]{ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
                    strWhere = ContactsContract.Data.MIMETYPE + "=?";
                    if (SlitteApp.isTKWY()) {
                        strWhere += " AND " + ContactsContract.CommonDataKinds.StructuredPostal.STREET + " like '%48683%'";
                    }
                }

                // Query durchführen
                cur = m_Context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, staProjection, strWhere, staArgs, null);
                // Moving to the first row is how an empty result is detected; the flag decides
                // whether the fallback query runs and whether street splitting is done later.
                if (cur != null && cur.moveToFirst()) {
                    fContactsFound = true;
                }
            }

            // unter API11 oder wenn noch keine Kontakte gefunden wurden
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !fContactsFound) {
                // Generierung des Queries
                if (!TextUtils.isEmpty(_strSearchTerm)) {
                    // Same clause as the first query, except that under SlitteApp.isTKWY() the
                    // last argument is matched exactly against POSTCODE instead of with LIKE
                    // against STREET.
                    if (SlitteApp.isTKWY()) {
                        staArgs = new String[]{_strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "48683"};
                    } else {
                        staArgs = new String[]{_strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, _strSearchTerm, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
                    }
                    strWhere =
                            "( REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.Contacts.DISPLAY_NAME +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredPostal.STREET +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?" +
                                    " OR REPLACE(REPLACE(REPLACE(REPLACE(LOWER(" + ContactsContract.CommonDataKinds.StructuredPostal.CITY +
                                    "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'), 'ß', 'ss') LIKE ?)" +
                                    " AND (" + ContactsContract.Data.MIMETYPE + "=?)";
                    if (SlitteApp.isTKWY()) {
                        strWhere += " AND (" + ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE + "=?)";
                    }
                } else {
                    staArgs = new String[]{ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
                    strWhere = ContactsContract.Data.MIMETYPE + "=?";
                    if (SlitteApp.isTKWY()) {
                        strWhere += " AND " + ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE + "='48683'";
                    }
                }

                // Query durchführen; an empty cursor of the first query is closed first
                if (cur != null) {
                    cur.close();
                }
                // From here on cur holds the fallback result, which may be null; the reading code
                // checks for that.
                cur = m_Context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, staProjection, strWhere, staArgs, null);
            }

            // Cursor prüfen und Informationen aus den Rows extrahieren
            String strStreetFromStreet = null;
            String strCityFromStreet = null;
            String strZipCodeFromStreet = null;
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        TKWYAddress taContact = new TKWYAddress();
                        // A column that cannot be found gives -1, and that field of the address is
                        // then left unset.
                        int iNamePosition = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        int iStreetPosition = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                        int iCityPosition = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                        int iZipCodePosition = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                        String strContactName;

                        if (iStreetPosition != -1) {
                            String strStreet = cur.getString(iStreetPosition);

                            Logger.i("Street: " + strStreet);
                            // The from-street values are reset for every row, so a row never takes
                            // them over from an earlier row. Splitting only runs for rows from the
                            // first query.
                            strStreetFromStreet = null;
                            strCityFromStreet = null;
                            strZipCodeFromStreet = null;
                            // Worked example: "Hauptstr. 5, 12345 Berlin" splits into "Hauptstr.
                            // 5" and "12345 Berlin". The short number 5 makes the whole first part
                            // the street, the five-digit 12345 becomes the postcode, and its
                            // neighbour "Berlin" becomes the city. A street with no comma or
                            // semicolon is not split at all.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && fContactsFound && strStreet != null) {
                                // der Strassestring kann Strasse, Plz und Ort zusammen enthalten
                                // extrahieren der PLZ und dem Ort aus dem Strassestring
                                String[] staCommaSplit = strStreet.split(",|;");
                                if (staCommaSplit != null && staCommaSplit.length > 1) {
                                    for (int iCommaIndex = 0; iCommaIndex < staCommaSplit.length; iCommaIndex++) {
                                        // Each part is split at single spaces. A part of one word
                                        // is taken as the street if none is set yet, and as the
                                        // city otherwise, so "Hauptstr. 5, Berlin" yields the city
                                        // "Berlin".
                                        String[] staSpaceSplit = staCommaSplit[iCommaIndex].trim().split(" ");
                                        if (staSpaceSplit != null && staSpaceSplit.length > 1) {
                                            // jetzt nach Zahlen suchen
                                            for (int iSpaceIndex = 0; iSpaceIndex < staSpaceSplit.length; iSpaceIndex++) {
                                                String strNumberCheck = staSpaceSplit[iSpaceIndex].trim();
                                                // Only a token of one or more digits counts, so the
                                                // empty token left by two spaces in a row is skipped.
                                                if (strNumberCheck.matches("\\d+")) {
                                                    // Zahl gefunden
                                                    if (strNumberCheck.length() == 5) {
                                                        // Plz gefunden
                                                        strZipCodeFromStreet = strNumberCheck;
                                                        // A run of exactly five digits is the postcode; its
                                                        // city is the word after it when the postcode opens
                                                        // the part, otherwise the word before it. A city
                                                        // found earlier is first moved into the street slot.
                                                        if (staSpaceSplit.length > 1) {
                                                            if (strCityFromStreet != null) {
                                                                strStreetFromStreet = strCityFromStreet;
                                                            }
                                                            if (iSpaceIndex == 0) {
                                                                strCityFromStreet = staSpaceSplit[1].trim();
                                                            } else {
                                                                strCityFromStreet = staSpaceSplit[iSpaceIndex - 1].trim();
                                                            }
                                                        }
                                                    } else {
                                                        // Hausnummer gefunden
                                                        if (strStreetFromStreet != null) {
                                                            // On a house number the whole trimmed part becomes
                                                            // the street, and a street found in an earlier part
                                                            // moves into the city slot.
                                                            strCityFromStreet = strStreetFromStreet;
                                                        }
                                                        strStreetFromStreet = staCommaSplit[iCommaIndex].trim();
                                                    }
                                                }
                                            }
                                        } else {
                                            if (strStreetFromStreet == null) {
                                                strStreetFromStreet = staCommaSplit[iCommaIndex].trim();
                                            } else {
                                                strCityFromStreet = staCommaSplit[iCommaIndex].trim();
                                            }
                                        }
                                    }
                                }
                            }

                            // The split street is used only when it is non-empty; otherwise the
                            // raw street column is kept, even when it is null.
                            if (TextUtils.isEmpty(strStreetFromStreet)) {
                                taContact.setAddress(strStreet);
                            } else {
                                taContact.setAddress(strStreetFromStreet);
                            }
                        }

                        if (iNamePosition != -1) {
                            strContactName = cur.getString(iNamePosition);
                            // A name is set only when it is non-empty, so an empty display name
                            // leaves the new address without a name.
                            if (!TextUtils.isEmpty(strContactName)) {
                                taContact.setName(strContactName);
                            }
                        }

                        // The provider's city column wins, and the city split from the street is
                        // used only when that column is empty. For rows of the fallback query that
                        // split city is null, because splitting is skipped there.
                        if (iCityPosition != -1) {
                            String strCity = cur.getString(iCityPosition);
                            if (!TextUtils.isEmpty(strCity)) {
                                taContact.setCity(strCity);
                            } else if (strCityFromStreet != null) {
                                taContact.setCity(strCityFromStreet);
                            }
                        }

                        // The postcode follows the same rule as the city: the column value first,
                        // and the split one only when the column is empty.
                        if (iZipCodePosition != -1) {
                            String strZipCode = cur.getString(iZipCodePosition);

                            if (!TextUtils.isEmpty(strZipCode)) {
                                taContact.setZipCode(strZipCode);
                            } else if (strZipCodeFromStreet != null) {
                                taContact.setZipCode(strZipCodeFromStreet);
                            }
                        }
                        // One address is added per row, so a contact with several postal rows
                        // appears several times; duplicates are not removed.
                        alContacts.add(taContact);
                    } while (cur.moveToNext());
                }
                // The cursor that is read is closed here; each cursor passed back by the provider is
                // closed once.
                cur.close();
            }
        }
        // The returned list is never null; it is empty when permission is missing or nothing
        // matched.
        return alContacts;
    }
}
