      *****************************************************************
      * Table declaration and host structure for the demo table.      *
      *****************************************************************
           EXEC SQL DECLARE DEMOTAB TABLE
           ( CUST_ID                        CHAR(6) NOT NULL,
             CUST_NAME                      VARCHAR(30) NOT NULL,
             CUST_BALANCE                   DECIMAL(13, 2)
           ) END-EXEC.
       01  DCLDEMOTAB.
           10 CUST-ID              PIC X(6).
           10 CUST-NAME.
              49 CUST-NAME-LEN     PIC S9(4) USAGE COMP.
              49 CUST-NAME-TEXT    PIC X(30).
           10 CUST-BALANCE         PIC S9(11)V9(2) USAGE COMP-3.
