//DEMOCOPY JOB (ACCT),'COPY DEMO',CLASS=A,MSGCLASS=X,NOTIFY=&SYSUID
//*------------------------------------------------------------------
//* Copies the demo JCL library into a new backup library.
//*------------------------------------------------------------------
// SET TSOUSER=USERID
// SET UNIT=SYSDA
//COPY     EXEC PGM=IEBCOPY
//SYSPRINT DD SYSOUT=*
//IN       DD DSN=&TSOUSER..DEMO.JCL,DISP=SHR
//OUT      DD DSN=&TSOUSER..DEMO.JCL.BACKUP,DISP=(NEW,CATLG),
//            UNIT=&UNIT,SPACE=(TRK,(5,5,10)),DSNTYPE=LIBRARY,
//            LIKE=&TSOUSER..DEMO.JCL
//SYSIN    DD *
  COPY INDD=IN,OUTDD=OUT
/*
