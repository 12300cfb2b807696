GRANT CONNECT TO "DBA" IDENTIFIED BY ENCRYPTED '0x01'
go

GRANT CONNECT TO "clerk" IDENTIFIED BY 'secret'
go

CREATE LOGIN POLICY "lp"
    password_life_time=180
    max_failed_login_attempts=5
go

SET OPTION "PUBLIC"."blocking"='Off'
go

CREATE TABLE "DBA"."customer" (
    "id"                             integer NOT NULL DEFAULT autoincrement
   ,"name"                           char(40) NOT NULL
   ,"phone"                          char(20) NULL
   ,"city"                           char(30) NULL
   ,PRIMARY KEY ("id" ASC) 
)
go

COMMENT ON TABLE "DBA"."customer" IS 
	'Customers'
go

CREATE TABLE "DBA"."orders" (
    "id"                             integer NOT NULL
   ,"cust_id"                        integer NOT NULL
   ,PRIMARY KEY ("id" ASC) 
)
go

CREATE INDEX "ix_name" ON "DBA"."customer"
    ( "name" ASC )
go

GRANT SELECT ON "DBA"."customer" TO "clerk"
go

CREATE PUBLICATION "DBA"."pub" (
	TABLE "DBA"."customer" ("id","name")
)
go

CREATE VIEW "DBA"."v_cust" AS select "id" from "DBA"."customer"
go

CREATE PROCEDURE "DBA"."old_proc"()
BEGIN
  select 1
END
go

