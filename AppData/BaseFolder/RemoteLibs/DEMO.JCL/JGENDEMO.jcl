//JGENDEMO JOB (ACCT),'ALLOC DEMO',CLASS=A,MSGCLASS=X,NOTIFY=&SYSUID
//*------------------------------------------------------------------
//* Allocates the five demo libraries on z/OS.
//* Check the SET values and make sure none of the data sets exists
//* before you submit this job.
//*------------------------------------------------------------------
// SET TSOUSER=USERID
// SET UNIT=SYSDA
//ALLOC    EXEC PGM=IEFBR14
//JCL      DD DSN=&TSOUSER..DEMO.JCL,DISP=(NEW,CATLG),UNIT=&UNIT,
//            SPACE=(TRK,(5,5,10)),DSNTYPE=LIBRARY,RECFM=FB,LRECL=80
//MACROS   DD DSN=&TSOUSER..DEMO.MACROS,DISP=(NEW,CATLG),UNIT=&UNIT,
//            SPACE=(TRK,(5,5,10)),DSNTYPE=LIBRARY,RECFM=FB,LRECL=80
//DCLGEN   DD DSN=&TSOUSER..DEMO.DCLGEN,DISP=(NEW,CATLG),UNIT=&UNIT,
//            SPACE=(TRK,(5,5,10)),DSNTYPE=LIBRARY,RECFM=FB,LRECL=80
//PROCS    DD DSN=&TSOUSER..DEMO.PROCS,DISP=(NEW,CATLG),UNIT=&UNIT,
//            SPACE=(TRK,(5,5,10)),DSNTYPE=LIBRARY,RECFM=FB,LRECL=80
//UTILITY  DD DSN=&TSOUSER..DEMO.UTILITY,DISP=(NEW,CATLG),UNIT=&UNIT,
//            SPACE=(TRK,(5,5,10)),DSNTYPE=LIBRARY,RECFM=FB,LRECL=80
