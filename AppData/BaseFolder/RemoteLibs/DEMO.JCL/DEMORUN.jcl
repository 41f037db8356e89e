//DEMORUN  JOB (ACCT),'RUN DEMO',CLASS=A,MSGCLASS=X,NOTIFY=&SYSUID
//*------------------------------------------------------------------
//* Runs procedure DEMOPROC from the demo procedure library.
//*------------------------------------------------------------------
// SET TSOUSER=USERID
//PROCLIB  JCLLIB ORDER=&TSOUSER..DEMO.PROCS
//STEP1    EXEC DEMOPROC,MEMBER=DEMOMAC
