GRANT CONNECT TO "DBA" IDENTIFIED BY ENCRYPTED '0x01'
go

GRANT CONNECT TO "clerk" IDENTIFIED BY 'secret'
go

CREATE LOGIN POLICY "lp"
    password_life_time=90
    max_failed_login_attempts=5
go

CREATE TABLE "DBA"."customer" (
    "id"                             integer NOT NULL DEFAULT autoincrement
   ,"name"                           char(60) NOT NULL
   ,"phone"                          char(20) NULL
   ,"email"                          varchar(80) NULL
   ,PRIMARY KEY ("id" ASC) 
)
go

COMMENT ON TABLE "DBA"."customer" IS 
	'All customers'
go

CREATE TABLE "DBA"."orders" (
    "id"                             integer NOT NULL
   ,"cust_id"                        integer NOT NULL
   ,PRIMARY KEY ("id" ASC) 
)
go

CREATE TABLE "DBA"."invoice" (
    "id"                             integer NOT NULL
   ,PRIMARY KEY ("id" ASC) 
)
go

CREATE INDEX "ix_name" ON "DBA"."customer"
    ( "name" DESC )
go

ALTER TABLE "DBA"."orders"
    ADD FOREIGN KEY "fk_cust" ("cust_id" ASC)
    REFERENCES "DBA"."customer" ("id")
go

GRANT SELECT,UPDATE ON "DBA"."customer" TO "clerk"
go

CREATE PUBLICATION "DBA"."pub" (
	TABLE "DBA"."customer" ("id","name"),
	TABLE "DBA"."orders"
)
go

CREATE VIEW "DBA"."v_cust" AS select "id","name" from "DBA"."customer"
go
