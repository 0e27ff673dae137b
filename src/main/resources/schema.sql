create table if not exists t_ai_eventclass (fid bigint primary key, fnumber varchar(100) not null, fappversion int);
create table if not exists t_ai_event (fid bigint primary key, feventclass bigint, fcreatetime timestamp, fhasvoucher boolean default false);
create table if not exists ai_daptracker (id bigint primary key, billtype_number varchar(100), sourcebillid bigint, voucherid bigint default 0 not null);
create table if not exists t_ai_bizvoucherentry (fid bigint primary key);
create table if not exists t_ai_sysparam (fid bigint primary key, fkey varchar(100), fvalue varchar(255), fmodifytime timestamp);
