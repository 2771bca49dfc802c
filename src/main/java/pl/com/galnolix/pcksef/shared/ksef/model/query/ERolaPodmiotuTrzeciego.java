/*
 * Roles of a third subject (Podmiot3) of an invoice, by the FA schema's role numbers.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.query;

public enum ERolaPodmiotuTrzeciego {
    rolaptNieznana(0),
    rolaptFaktor(1),
    rolaptOdbiorca(2),
    rolaptPodmiotPierwotny(3),
    rolaptDodatkowyNabywca(4),
    rolaptWystawcaFaktury(5),
    rolaptDokonujacyPlatnosci(6),
    rolaptJST_Wystawca(7),
    rolaptJST_Odbiorca(8),
    rolaptCzlonekGrupyVAT_Wystawca(9),
    rolaptCzlonekGrupyVAT_Odbiorca(10),
    rolaptPracownik(11);

    private final int value;

    ERolaPodmiotuTrzeciego(int value) {
        this.value = value;
    }

    /** The role of the number; an unknown number is rolaptNieznana. */
    public static ERolaPodmiotuTrzeciego fromInt(int value) {
        for (ERolaPodmiotuTrzeciego role : values()) {
            if (role.value == value) {
                return role;
            }
        }
        return rolaptNieznana;
    }
}
