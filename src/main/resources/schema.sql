-- Tables and the function that the server reads and writes (MariaDB / MySQL dialect).
-- Load it with: mariadb -h 127.0.0.1 -u root test < src/main/resources/schema.sql

-- Configuration entries: section (KSeFKonfig, Sprzedaz, Sesja, ...), key, short value, full text.
CREATE TABLE IF NOT EXISTS Konfig (
    Sekcja VARCHAR(64) NOT NULL,
    Klucz VARCHAR(128) NOT NULL,
    Wartosc VARCHAR(255),
    Tekst LONGTEXT,
    PRIMARY KEY (Sekcja, Klucz)
);

CREATE TABLE IF NOT EXISTS Kontrahent (
    KontrId INT AUTO_INCREMENT PRIMARY KEY,
    Nazwa VARCHAR(255),
    Nip VARCHAR(32),
    Aktywny INT NOT NULL DEFAULT 1,
    NrSklepu INT
);

CREATE TABLE IF NOT EXISTS KontrOpis (
    KontrId INT NOT NULL,
    Znaczenie INT NOT NULL,
    Tekst VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS Zasob (
    Tabela INT NOT NULL,
    Id INT NOT NULL,
    Typ VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS Dok (
    DokId INT AUTO_INCREMENT PRIMARY KEY,
    Uuid VARCHAR(36),
    NadrzId INT,
    TypDok INT,
    Opcja1 INT,
    Status INT,
    Licznik INT,
    Aktywny INT,
    TrybUruch INT,
    Tryb INT,
    IlePlikow INT,
    Data DATETIME,
    Sekundy INT,
    DataKon DATETIME,
    SekundyKon INT,
    NrDok VARCHAR(255),
    KsefRef VARCHAR(255),
    NumeracjaId INT,
    RejId INT,
    Wlasciciel INT,
    KsefStatus INT,
    KsefStatusTyp INT,
    Waluta VARCHAR(3),
    Razem DECIMAL(15,2),
    Netto DECIMAL(15,2),
    Vat DECIMAL(15,2),
    Brutto DECIMAL(15,2),
    Uwagi VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS DokDodKth (
    DokId INT NOT NULL,
    Znaczenie INT NOT NULL,
    KontrId INT,
    Format INT
);

CREATE TABLE IF NOT EXISTS DokKontr (
    DokId INT NOT NULL,
    KontrId INT NOT NULL
);

CREATE TABLE IF NOT EXISTS DokTekst (
    DokId INT NOT NULL,
    Znaczenie INT NOT NULL,
    Tekst VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS DlugiZasob (
    Id INT AUTO_INCREMENT PRIMARY KEY,
    Rodzaj INT,
    Typ INT,
    Numer INT,
    Nazwa VARCHAR(255),
    Tytul VARCHAR(255),
    Notatka VARCHAR(255),
    Stopka VARCHAR(255),
    Licznik INT
);

CREATE TABLE IF NOT EXISTS DlugiZasobTxt (
    Id INT PRIMARY KEY,
    Tekst LONGTEXT
);

CREATE TABLE IF NOT EXISTS DokDlugiZasob (
    DokId INT NOT NULL,
    ZasobId INT NOT NULL,
    Typ INT NOT NULL
);

-- The digits of a text alone, so that NIPs written with dashes or spaces compare equal.
CREATE OR REPLACE FUNCTION SetNumberOnly(txt VARCHAR(255)) RETURNS VARCHAR(255) DETERMINISTIC
    RETURN REGEXP_REPLACE(txt, '[^0-9]', '');
