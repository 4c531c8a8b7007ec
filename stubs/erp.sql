-- Stand-in for the shop ERP's own database: the ERP's tables that the app reads and writes, and demo rows.
-- These tables are the ERP's, not the app's (the app's own are made by ServerConnection.Admin_DB_SETUP).
-- Loaded by .ci/run, the README's start and the tests into database genserial_erp:
--   psql -h 127.0.0.1 -U postgres -d genserial_erp -f stubs/erp.sql
-- Re-runnable: drops and recreates everything, the app's own tables too, so a reload starts clean.
-- Demo sign-in: user DEMO, password 1234 (company 01, branch 001).

DROP TABLE IF EXISTS sys_app_widget, app_coupons, app_parameters, app_banners, app_promotions,
    app_push_notifications, app_images, app_stock_blacklist, app_paygate CASCADE;
DROP TABLE IF EXISTS serials, doc_detail, doc_header, grv_detail, grv_header, users, sysbrshare, branches, companies CASCADE;

CREATE TABLE companies (co varchar(10) PRIMARY KEY, name varchar(60) NOT NULL);
CREATE TABLE branches (co varchar(10) NOT NULL REFERENCES companies, branch varchar(10) NOT NULL,
    name varchar(60) NOT NULL, PRIMARY KEY (co, branch));
-- The branch-share row: shstk is the stock code set the branch's stock is kept under.
CREATE TABLE sysbrshare (co varchar(10) NOT NULL, branch varchar(10) NOT NULL, shstk varchar(10) NOT NULL,
    PRIMARY KEY (co, branch), FOREIGN KEY (co, branch) REFERENCES branches);
-- password holds the hex SHA-256 of the password.
CREATE TABLE users (userid serial PRIMARY KEY, usercode varchar(20) NOT NULL UNIQUE, password varchar(64) NOT NULL,
    username varchar(60) NOT NULL, co varchar(10) NOT NULL, branch varchar(10) NOT NULL,
    vatindicator char(1) NOT NULL DEFAULT 'I', active char(1) NOT NULL DEFAULT 'Y',
    FOREIGN KEY (co, branch) REFERENCES branches);

-- Invoices (txtp INV) and sales orders (txtp ORD) share one header/line pair.
CREATE TABLE doc_header (txtp varchar(3) NOT NULL, docno varchar(20) NOT NULL, co varchar(10) NOT NULL,
    branch varchar(10) NOT NULL, trandate date NOT NULL, trantime time NOT NULL, account varchar(20) NOT NULL,
    name varchar(60) NOT NULL, reference varchar(30) NOT NULL DEFAULT '',
    totalexcl numeric(14,2) NOT NULL DEFAULT 0, totalincl numeric(14,2) NOT NULL DEFAULT 0,
    PRIMARY KEY (txtp, docno), FOREIGN KEY (co, branch) REFERENCES branches);
CREATE TABLE doc_detail (txtp varchar(3) NOT NULL, docno varchar(20) NOT NULL, lineno int NOT NULL,
    stockcode varchar(20) NOT NULL, linkcode varchar(20) NOT NULL DEFAULT '', barcode varchar(30) NOT NULL DEFAULT '',
    description varchar(60) NOT NULL, qty numeric(12,3) NOT NULL, serialtrack char(1) NOT NULL DEFAULT 'N',
    PRIMARY KEY (txtp, docno, lineno), FOREIGN KEY (txtp, docno) REFERENCES doc_header ON DELETE CASCADE);
-- Goods received vouchers from suppliers (txtp GRV).
CREATE TABLE grv_header (txtp varchar(3) NOT NULL DEFAULT 'GRV', grvno varchar(20) NOT NULL, co varchar(10) NOT NULL,
    branch varchar(10) NOT NULL, grvdate date NOT NULL, account varchar(20) NOT NULL, name varchar(60) NOT NULL,
    docreference varchar(30) NOT NULL DEFAULT '', docno varchar(20) NOT NULL DEFAULT '', docdate date,
    orderno int NOT NULL DEFAULT 0, driver varchar(40) NOT NULL DEFAULT '', truckregno varchar(20) NOT NULL DEFAULT '',
    PRIMARY KEY (txtp, grvno), FOREIGN KEY (co, branch) REFERENCES branches);
CREATE TABLE grv_detail (txtp varchar(3) NOT NULL, grvno varchar(20) NOT NULL, lineno int NOT NULL,
    stockcode varchar(20) NOT NULL, linkcode varchar(20) NOT NULL DEFAULT '', barcode varchar(30) NOT NULL DEFAULT '',
    description varchar(60) NOT NULL, qty numeric(12,3) NOT NULL, serialtrack char(1) NOT NULL DEFAULT 'N',
    PRIMARY KEY (txtp, grvno, lineno), FOREIGN KEY (txtp, grvno) REFERENCES grv_header ON DELETE CASCADE);
-- Serial numbers captured against a document line (txtp INV, ORD or GRV + document number).
CREATE TABLE serials (recid serial PRIMARY KEY, txtp varchar(3) NOT NULL, docno varchar(20) NOT NULL,
    lineno int NOT NULL, stockcode varchar(20) NOT NULL, linkcode varchar(20) NOT NULL DEFAULT '',
    barcode varchar(30) NOT NULL DEFAULT '', serial varchar(40) NOT NULL, shstk varchar(10) NOT NULL,
    UNIQUE (txtp, docno, stockcode, serial));

INSERT INTO companies VALUES ('01', 'Demo Shop');
INSERT INTO branches VALUES ('01', '001', 'Main Branch');
INSERT INTO sysbrshare VALUES ('01', '001', 'STK01');
INSERT INTO users (usercode, password, username, co, branch, vatindicator, active) VALUES
    ('DEMO', encode(sha256('1234'), 'hex'), 'Demo User', '01', '001', 'I', 'Y'),
    ('OLD', encode(sha256('1234'), 'hex'), 'Former User', '01', '001', 'I', 'N');

-- 14 invoices with a serial-tracked TV line (every third to Acme Traders), and INV000015 without one (not listed).
INSERT INTO doc_header (txtp, docno, co, branch, trandate, trantime, account, name, reference, totalexcl, totalincl)
SELECT 'INV', 'INV' || lpad(n::text, 6, '0'), '01', '001', date '2025-03-01' + n, time '09:00' + n * interval '17 minutes',
    CASE WHEN n % 3 = 0 THEN 'ACME01' ELSE 'CASH' END, CASE WHEN n % 3 = 0 THEN 'Acme Traders' ELSE 'Cash Customer' END,
    'REF-' || n, 8869.57, 10200.00
FROM generate_series(1, 14) n;
INSERT INTO doc_header VALUES ('INV', 'INV000015', '01', '001', '2025-03-20', '12:00', 'CASH', 'Cash Customer', 'REF-15', 173.91, 200.00);
INSERT INTO doc_detail SELECT 'INV', 'INV' || lpad(n::text, 6, '0'), 1, 'TV55', 'TV55', '6001234000011', 'Samsung 55in UHD TV', 1, 'Y'
FROM generate_series(1, 14) n;
INSERT INTO doc_detail SELECT 'INV', 'INV' || lpad(n::text, 6, '0'), 2, 'CBL01', 'CBL01', '6001234000035', 'HDMI Cable 2m', 2, 'N'
FROM generate_series(1, 15) n;
INSERT INTO serials (txtp, docno, lineno, stockcode, linkcode, barcode, serial, shstk)
VALUES ('INV', 'INV000001', 1, 'TV55', 'TV55', '6001234000011', 'SN-TV-0001', 'STK01');

-- Sales orders: ORD000001-3 with serial-tracked phones, ORD000004 without.
INSERT INTO doc_header VALUES
    ('ORD', 'ORD000001', '01', '001', '2025-03-10', '10:15', 'ACME01', 'Acme Traders', 'PO-7781', 6956.52, 8000.00),
    ('ORD', 'ORD000002', '01', '001', '2025-03-11', '11:30', 'BETA01', 'Beta Electronics', 'PO-1204', 3478.26, 4000.00),
    ('ORD', 'ORD000003', '01', '001', '2025-03-12', '14:05', 'ACME01', 'Acme Traders', 'PO-7790', 10434.78, 12000.00),
    ('ORD', 'ORD000004', '01', '001', '2025-03-13', '08:45', 'BETA01', 'Beta Electronics', 'PO-1210', 347.83, 400.00);
INSERT INTO doc_detail VALUES
    ('ORD', 'ORD000001', 1, 'PHN01', 'PHN01', '6001234000028', 'Nokia G22 Phone', 2, 'Y'),
    ('ORD', 'ORD000002', 1, 'PHN01', 'PHN01', '6001234000028', 'Nokia G22 Phone', 1, 'Y'),
    ('ORD', 'ORD000002', 2, 'CBL01', 'CBL01', '6001234000035', 'HDMI Cable 2m', 1, 'N'),
    ('ORD', 'ORD000003', 1, 'PHN01', 'PHN01', '6001234000028', 'Nokia G22 Phone', 3, 'Y'),
    ('ORD', 'ORD000004', 1, 'CBL01', 'CBL01', '6001234000035', 'HDMI Cable 2m', 4, 'N');

-- Goods received: GRV000001-3 and GRV000005-14 with serial-tracked stock, GRV000004 without.
INSERT INTO grv_header (grvno, co, branch, grvdate, account, name, docreference, docno, docdate, orderno, driver, truckregno) VALUES
    ('GRV000001', '01', '001', '2025-02-20', 'SAMS01', 'Samsung SA', 'DN-5501', 'SI-90012', '2025-02-19', 1001, 'J. Mokoena', 'CA 123-456'),
    ('GRV000002', '01', '001', '2025-02-24', 'MOBI01', 'Mobile Distributors', 'DN-7720', 'MD-3340', '2025-02-23', 0, '', ''),
    ('GRV000003', '01', '001', '2025-02-27', 'SAMS01', 'Samsung SA', 'DN-5532', 'SI-90107', '2025-02-26', 1004, 'P. Naidoo', 'CA 987-654'),
    ('GRV000004', '01', '001', '2025-02-28', 'CABL01', 'Cable World', 'DN-0101', 'CW-0042', NULL, 0, '', '');
INSERT INTO grv_detail VALUES
    ('GRV', 'GRV000001', 1, 'TV55', 'TV55', '6001234000011', 'Samsung 55in UHD TV', 5, 'Y'),
    ('GRV', 'GRV000002', 1, 'PHN01', 'PHN01', '6001234000028', 'Nokia G22 Phone', 10, 'Y'),
    ('GRV', 'GRV000003', 1, 'TV55', 'TV55', '6001234000011', 'Samsung 55in UHD TV', 3, 'Y'),
    ('GRV', 'GRV000003', 2, 'CBL01', 'CBL01', '6001234000035', 'HDMI Cable 2m', 20, 'N'),
    ('GRV', 'GRV000004', 1, 'CBL01', 'CBL01', '6001234000035', 'HDMI Cable 2m', 50, 'N');
INSERT INTO grv_header (grvno, co, branch, grvdate, account, name, docreference)
SELECT 'GRV' || lpad(n::text, 6, '0'), '01', '001', date '2025-01-01' + n, 'MOBI01', 'Mobile Distributors', 'DN-60' || n
FROM generate_series(5, 14) n;
INSERT INTO grv_detail SELECT 'GRV', 'GRV' || lpad(n::text, 6, '0'), 1, 'PHN01', 'PHN01', '6001234000028', 'Nokia G22 Phone', 2, 'Y'
FROM generate_series(5, 14) n;
