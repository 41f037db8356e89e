//JSPUFIX2 JOB (ACCT),'DCLGEN',CLASS=A,MSGCLASS=X,NOTIFY=&SYSUID
//*------------------------------------------------------------------
//* Builds a DCLGEN member for one table.
//* The Remote DCLGEN dialog fills in the XXXX values.
//*------------------------------------------------------------------
// SET SSID=XXXX
// SET OWNER=XXXXXXXX
// SET TABLE=XXXXXXXX
// SET LIBRARY=XXXXXXXX.XXXXXXXX.XXXXXXXX
//DCLGEN   EXEC PGM=IKJEFT01,DYNAMNBR=20
//SYSTSPRT DD SYSOUT=*
//SYSPRINT DD SYSOUT=*
//SYSTSIN  DD *
 DSN SYSTEM(&SSID)
 DCLGEN TABLE(&OWNER..&TABLE) -
        LIBRARY('&LIBRARY(&TABLE)') -
        ACTION(REPLACE) LANGUAGE(COBOL)
 END
/*
