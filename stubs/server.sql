-- Tables of the server stand-in: the columns that the login TLVs name, and a few rows.
CREATE TABLE tusertbl(usrid integer primary key autoincrement, usrname text, password text, mobno text, phint text, status integer default 0, contactno text, dob text, countryid integer, stateid integer, distid integer, cityid integer, area text, street text, landmark text);
CREATE TABLE otptabel(usrid integer, mobno text, otp integer default (abs(random()) % 900000 + 100000));
CREATE TABLE tleadertbl(leaderid integer primary key, leadername text, status integer, candid integer, candidatename text, elebatchid integer, batchname text, loginid text, password text);
CREATE TABLE tcandidatetbl(candid integer primary key, type text, status integer, elebatchid integer, batchname text, candidatename text, loginid text, password text);
CREATE TABLE tscusertbl(scusrid integer primary key, name text, status integer, loginid text, password text, prv integer);
CREATE TABLE pcountrytbl(countryid integer primary key, countryname text);
CREATE TABLE pstatetbl(stateid integer primary key, statename text, countryid integer);
CREATE TABLE pdisttbl(distid integer primary key, distname text, countryid integer, stateid integer);
CREATE TABLE ptaluktbl(talukid integer primary key, talukname text, countryid integer, stateid integer, distid integer);
CREATE TABLE pcitytbl(cityid integer primary key, cityname text, countryid integer, stateid integer, distid integer, talukid integer);
CREATE TABLE pinsttypetbl(type integer primary key, description text);
CREATE TABLE photeltypetbl(type integer primary key, description text);
CREATE TABLE pinsttbl(instid integer primary key, instname text);

INSERT INTO tleadertbl VALUES (1, 'Asha Rao', 1, 1, 'Vikram Shetty', 1, 'Batch A', '9000000001', 'leaderpw');
INSERT INTO tcandidatetbl VALUES (1, 'MLA', 1, 1, 'Batch A', 'Vikram Shetty', '9000000002', 'candpw');
INSERT INTO tscusertbl VALUES (1, 'Ravi Kumar', 1, '9000000003', 'citypw', 1);
INSERT INTO pcountrytbl VALUES (1, 'India'), (2, 'Nepal');
INSERT INTO pstatetbl VALUES (1, 'Karnataka', 1), (2, 'Goa', 1), (3, 'Bagmati', 2);
INSERT INTO pdisttbl VALUES (1, 'Udupi', 1, 1), (2, 'Mysuru', 1, 1);
INSERT INTO ptaluktbl VALUES (1, 'Karkala', 1, 1, 1), (2, 'Kundapura', 1, 1, 1);
INSERT INTO pcitytbl VALUES (1, 'Nitte', 1, 1, 1, 1), (2, 'Bajagoli', 1, 1, 1, 1);
INSERT INTO pinsttypetbl VALUES (1, 'School'), (2, 'College');
INSERT INTO photeltypetbl VALUES (1, 'Lodge'), (2, 'Resort');
INSERT INTO pinsttbl VALUES (1, 'Nitte College'), (2, 'Karkala School');
