-- Stand-in for the platform: the platform tables that the project's SQL names.
create table t_meta_entitydesign (fid varchar(36) primary key, fnumber varchar(100));
create table t_meta_formdesign (fid varchar(36) primary key, fnumber varchar(100), fmodeltype varchar(50), fentityid varchar(36), ftype char(1));
create table t_meta_formdesign_l (fpkid varchar(36) primary key, fid varchar(36), flocaleid varchar(10), fname varchar(200));
